package com.lorvatro.eatraf

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import backend.BackendServer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvatro.eatraf.model.User
import com.lorvatro.eatraf.utils.SharedPreferenceHelper
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.UUID

/** The backend replacement (stubs/backend), started once on a free loopback port; the app's base-URL setting points at it. */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer(0).start().also { System.setProperty("eatraf.base_url", it.baseUrl()) }
    }
}

/** Runs the main looper (Rx delivers there) until [done] holds, while the app's requests go to the backend on other threads. */
fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Lets the main looper's clock run on, e.g. past the splash screen's delay. */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Starts the activity the manifest names as MAIN/LAUNCHER, as Android would. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val cls = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(cls, launch).setup().get()
}

/** Starts the activity that [from] asked for, as Android would. */
fun <T : Activity> follow(from: Activity, expected: Class<T>): T {
    val next: Intent? = shadowOf(from).nextStartedActivity
    assertEquals(expected.name, next?.component?.className)
    return Robolectric.buildActivity(expected, next).setup().get()
}

/** A member registered on the backend: its user and sign-in token. */
class Member(val user: User, val token: String) { val id get() = user.id!! }

private val http = OkHttpClient()

/** A backend call over HTTP, as another device would make it: a POST of [form], or with [get] a GET with it as the query; the answer. */
fun call(token: String?, path: String, vararg form: Pair<String, Any>, get: Boolean = false): JsonObject {
    val url = TestBackend.server.baseUrl() + path
    val request = Request.Builder()
    if (token != null) request.header("Authorization", "Bearer $token")
    if (get) request.url(url + form.joinToString("&", "?") { "${it.first}=${it.second}" })
    else request.url(url).post(FormBody.Builder().apply { form.forEach { add(it.first, it.second.toString()) } }.build())
    return answer(request.build())
}

private fun answer(request: Request) = http.newCall(request).execute().use { JsonParser().parse(it.body()!!.string()).asJsonObject }

/** The answer's "result", once its status says it succeeded. */
fun JsonObject.result(): JsonObject {
    assertEquals(toString(), 1, getAsJsonObject("status").get("succeed").asInt)
    return getAsJsonObject("result")
}

/** Registers [name] on the backend (password "secret1", with the birth date that the profile's edit form requires). */
fun register(name: String, email: String = "${UUID.randomUUID()}@x.test"): Member {
    val r = call(null, "user/register", "name" to name, "email" to email, "password" to "secret1", "year" to 1990, "month" to 4, "day" to 12).result()
    return Member(Gson().fromJson(r.get("user"), User::class.java), r.get("token").asString)
}

/** Signs [m] in on this device: saves it in the app's prefs as SignInPresenter does after a sign-in. */
fun signIn(m: Member) {
    val app = RuntimeEnvironment.getApplication()
    SharedPreferenceHelper.saveValue(app, "register_login_type", "normal")
    SharedPreferenceHelper.saveUserData(app, m.user)
    SharedPreferenceHelper.saveValue(app, "token", m.token)
}

/** A multipart POST of [form] with a photo in its "image" part, as the app's forms send one; the answer. */
fun callWithPhoto(token: String, path: String, vararg form: Pair<String, Any>): JsonObject {
    val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply { form.forEach { addFormDataPart(it.first, it.second.toString()) } }
        .addFormDataPart("image", "photo.png", RequestBody.create(MediaType.parse("image/png"), pngBytes())).build()
    return answer(Request.Builder().url(TestBackend.server.baseUrl() + path).header("Authorization", "Bearer $token").post(body).build())
}

/** A small photo, as PNG bytes. */
fun pngBytes(): ByteArray = ByteArrayOutputStream().also {
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()

/** [m] with a profile photo. */
fun withPhoto(m: Member) = m.also { callWithPhoto(it.token, "user/edit", "name" to it.user.name!!).result() }

/**
 * Row [from] of [list], once the photo it shows has loaded, is bound to item [to], which has none, as a recycled row is:
 * its image view [img] shows the [placeholder] again.
 */
@Suppress("UNCHECKED_CAST")
fun assertRecycledRowDropsPhoto(list: RecyclerView, from: Int, to: Int, img: Int = R.id.img, placeholder: Int = R.drawable.ph_avatar) {
    QuestionData.row(list, from)
    val holder = list.findViewHolderForAdapterPosition(from)!!
    val view = holder.itemView.findViewById<ImageView>(img)
    waitUntil { view.drawable != null && shadowOf(view.drawable).createdFromResId != placeholder } // none while it loads
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    adapter.bindViewHolder(holder, to)
    idleFor(300)
    assertEquals(placeholder, shadowOf(view.drawable).createdFromResId)
    adapter.bindViewHolder(holder, from)
}

/** Two scroll events at the end of [list]'s first page, both before the next page comes: one page is asked for, then the rest, up to [all] rows. */
fun pageByPage(list: RecyclerView, all: Int) {
    waitUntil { (list.adapter?.itemCount ?: 0) >= 10 }
    val spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
    list.measure(spec, spec)
    list.layout(0, 0, 300, 300)
    list.scrollBy(0, 100000)
    list.scrollBy(0, -1)
    waitUntil { list.adapter!!.itemCount >= 20 }
    idleFor(300)
    assertEquals(20, list.adapter!!.itemCount)
    while (list.adapter!!.itemCount < all) {
        val n = list.adapter!!.itemCount
        QuestionData.row(list, n - 1)
        waitUntil { list.adapter!!.itemCount > n }
    }
    assertEquals(all, list.adapter!!.itemCount)
}
