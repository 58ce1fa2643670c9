/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface. Each method maps to one
 * verb and relative URL, sends its arguments as form fields, multipart parts, query parameters,
 * path segments or an Authorization header, and returns an RxJava Observable of a parsed response
 * model. Retrofit builds the implementation from these annotations, so the interface holds no
 * state. Callers supply the token and lang value on every call that takes them. The multipart
 * overloads of sign-up, profile edit, group create and group update exist so an image part can
 * travel with the text values.
 */
package com.lorvatro.eatraf.network

import com.lorvatro.eatraf.model.AboutUsResponse
import com.lorvatro.eatraf.model.ContactUsResponse
import com.lorvatro.eatraf.model.CreateGroupResponse
import com.lorvatro.eatraf.model.FavoriteGroupsResponse
import com.lorvatro.eatraf.model.GroupDetailsResponse
import com.lorvatro.eatraf.model.GroupQuestionsResponse
import com.lorvatro.eatraf.model.GroupsResponse
import com.lorvatro.eatraf.model.MembersResponse
import com.lorvatro.eatraf.model.NotificationsResponse
import com.lorvatro.eatraf.model.ProfileAnswersResponse
import com.lorvatro.eatraf.model.ProfileQuestionsResponse
import com.lorvatro.eatraf.model.QuestionReactionsResponse
import com.lorvatro.eatraf.model.SearchMembersResponse
import com.lorvatro.eatraf.model.SignInResponse
import com.lorvatro.eatraf.model.SignUpResponse
import com.lorvatro.eatraf.model.SocialLoginResponse
import com.lorvatro.eatraf.model.StatusResponse

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Same-named overloads differ only in parameter types, so the compiler picks the form-encoded or
 * multipart version from the arguments. Methods with no Authorization parameter send no token:
 * social login, sign-up, sign-in, the three password-reset calls, the two page fetches and
 * contactUs.
 */
interface ApiServicesInterface {
    @POST("user/social")
    @FormUrlEncoded
    fun socialLogin(
        @Field("provider_id") id: String,
        @Field("name") name: String,
        @Field("image") image: String?,
        @Field("email") email: String?,
        @Field("firebase_token") firebase_token: String,
        @Field("provider") provider: String
    ): Observable<SocialLoginResponse>

    /**
     * The token string is put into the Authorization header unchanged, so any scheme prefix must
     * already be part of it; the same holds for every authenticated method below.
     */
    @POST("logout")
    @FormUrlEncoded
    fun signout(
        @Header("Authorization") token: String,
        @Field("firebase_token") firebase_token: String,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    /**
     * Date of birth travels as three separate string fields, year, month and day, not as one date
     * value. The multipart overload below carries the same keys plus an image.
     */
    @POST("user/register")
    @FormUrlEncoded
    fun signUp(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("year") year: String,
        @Field("month") month: String,
        @Field("day") day: String,
        @Field("gender") gender: String,
        @Field("firebase_token") firebase_token: String,
        @Field("lang") lang: String
    ): Observable<SignUpResponse>

    @Multipart
    @POST("user/register")
    fun signUp(
        @Part image: MultipartBody.Part,
        @Part("name") name: RequestBody,
        @Part("email") email: RequestBody,
        @Part("password") password: RequestBody,
        @Part("year") year: RequestBody,
        @Part("month") month: RequestBody,
        @Part("day") day: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("firebase_token") firebase_token: RequestBody,
        @Part("lang") lang: RequestBody
    ): Observable<SignUpResponse>

    @POST("user/login")
    @FormUrlEncoded
    fun signIn(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("firebase_token") firebase_token: String,
        @Field("lang") lang: String
    ): Observable<SignInResponse>

    @POST("user/reset/password")
    @FormUrlEncoded
    fun forgetPassword(@Field("email") email: String, @Field("lang") lang: String): Observable<StatusResponse>

    /**
     * Like newPassword, this identifies the account only by the email field, not by a token.
     */
    @POST("check-reset-code")
    @FormUrlEncoded
    fun confirmationCode(
        @Field("email") email: String,
        @Field("code") code: String,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    @POST("new-password")
    @FormUrlEncoded
    fun newPassword(
        @Field("password") password: String,
        @Field("password_confirmation") password_confirmation: String, @Field("email") email: String, @Field("lang") lang: String
    ): Observable<StatusResponse>

    /**
     * Unlike getPublicGroups, this list uses GET and sends the page in the query string.
     */
    @GET("mygroups")
    fun getMyGroups(
        @Header("Authorization") token: String,
        @Query("lang") lang: String,
        @Query("page") page: Int
    ): Observable<GroupsResponse>

    /**
     * getPublicGroups and searchGroup POST to the same groups path and differ in the request only
     * by the srch field. lang goes in the query string while page goes in the form body.
     */
    @POST("groups")
    @FormUrlEncoded
    fun getPublicGroups(  @Header("Authorization") token: String,
                          @Query("lang") lang: String,
                          @Field("page") page: Int):
            Observable<GroupsResponse>

    @POST("groups")
    @FormUrlEncoded
    fun searchGroup(
        @Header("Authorization") token: String,
        @Field("srch") keyword: String,
        @Query("lang") lang: String,
        @Field("page") page: Int
    ): Observable<GroupsResponse>

    /**
     * The id is substituted into the path, so an id of 42 requests groups/42.
     */
    @GET("groups/{id}")
    fun getGroupDetails(
        @Header("Authorization") token: String,
            @Path("id") id: Long,
        @Query("lang") lang: String
    ): Observable<GroupDetailsResponse>

    @GET("favourites")
    fun getFavoriteGroups(
        @Header("Authorization") token: String,
        @Query("lang") lang: String, @Query("page") page: Int
    ): Observable<FavoriteGroupsResponse>


    @POST("group/requests")
    @FormUrlEncoded
    fun groupRequests(
        @Header("Authorization") token: String,
        @Field("groupid") groupid: Long,
        @Field("lang") lang: String
    ): Observable<MembersResponse>

    /**
     * The accepted user's id is sent under the form key users[0], while declineJoinRequest sends
     * the same value under userid. Both also pass touser and an Int status exactly as the caller
     * gives them.
     */
    @POST("group/request/accept")
    @FormUrlEncoded
    fun acceptJoinRequest(
        @Header("Authorization") token: String,
        @Field("groupid") groupId: Long,
        @Field("users[0]") userId: Long,
        @Field("touser") touser: Long,
        @Field("status") status: Int,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    @POST("group/request/reject")
    @FormUrlEncoded
    fun declineJoinRequest(
        @Header("Authorization") token: String,
        @Field("groupid") groupId: Long,
        @Field("userid") userId: Long,
        @Field("touser") touser: Long,
        @Field("status") status: Int,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    /**
     * Unlike the other group actions, this one sends no lang field.
     */
    @POST("favourites")
    @FormUrlEncoded
    fun groupFavorite(
        @Header("Authorization") token: String,
        @Field("groupid") groupId: Long,
        @Field("userid") userId: Long
    ): Observable<StatusResponse>

    /**
     * The single user id goes under the indexed key users[0], as in leaveGroup, report and
     * acceptJoinRequest.
     */
    @POST("group/request")
    @FormUrlEncoded
    fun joinGroup(
        @Header("Authorization") token: String,
        @Field("groupid") groupId: Long,
        @Field("users[0]") userId: Long,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    @POST("group/leave")
    @FormUrlEncoded
    fun leaveGroup(
        @Header("Authorization") token: String,
        @Field("groupid") groupId: Long,
        @Field("users[0]") userId: Long,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    /**
     * This and removeMemberFromGroup use the snake_case keys group_id and user_id instead of the
     * groupid and userid used elsewhere. Keys are sent exactly as written.
     */
    @POST("add_user_admin")
    @FormUrlEncoded
    fun addUserAsAdmin(
        @Header("Authorization") token: String,
        @Field("group_id") groupId: Long,
        @Field("user_id") userId: Long,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    @POST("delete_user_from_group")
    @FormUrlEncoded
    fun removeMemberFromGroup(
        @Header("Authorization") token: String,
        @Field("group_id") groupId: Long,
        @Field("user_id") userId: Long,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    @POST("group/report")
    @FormUrlEncoded
    fun report(
        @Header("Authorization") token: String,
        @Field("groupid") groupid: Long,
        @Field("users[0]") userId: Long,
        @Field("type") type: String,
        @Field("reason") reason: String,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    /**
     * Returns SignUpResponse, the same model used by userProfile and both editProfile overloads.
     */
    @GET("user/profile")
    fun profile(@Header("Authorization") token: String, @Query("lang") lang: String): Observable<SignUpResponse>

    /**
     * The members map is expanded into one form field per entry, with keys written as given. A
     * two-entry map adds two fields next to groupid, userid and lang. Retrofit throws
     * IllegalArgumentException if the map holds a null key or value.
     */
    @POST("group/members")
    @FormUrlEncoded
    fun addMembersToGroup(
        @Header("Authorization") token: String,
        @Field("groupid") groupId: Long,
        @FieldMap members: HashMap<String, Long>,
        @Field("userid") userId: Long,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    @GET("group/users")
    fun getGroupMembers(
        @Header("Authorization") token: String,
        @Query("groupid") groupId: Long,
        @Query("lang") lang: String,
        @Query("page") page: Int
    ): Observable<SearchMembersResponse>

    /**
     * Identical to the overload above except for the extra Int query parameter me.
     */
    @GET("group/users")
    fun getGroupMembers(
        @Header("Authorization") token: String,
            @Query("groupid") groupId: Long,
            @Query("me") isMe: Int,
            @Query("lang") lang: String, @Query("page") page: Int
    ): Observable<SearchMembersResponse>


    /**
     * Unlike getGroupMembers, this is a POST with groupid, lang and page in the form body.
     */
    @POST("group/UsersNotExist")
    @FormUrlEncoded
    fun editGroupMembers(
        @Header("Authorization") token: String,
        @Field("groupid") groupId: Long,
        @Field("lang") lang: String,
        @Field("page") page: Int
    ): Observable<SearchMembersResponse>

    /**
     * email and password are nullable. Retrofit skips a null part, so passing null leaves that key
     * out of the multipart body.
     */
    @Multipart
    @POST("user/edit")
    fun editProfile(
        @Header("Authorization") token: String, @Part image: MultipartBody.Part,
        @Part("name") name: RequestBody, @Part("email") email: RequestBody?, @Part("password") password: RequestBody?,
        @Part("year") year: RequestBody, @Part("month") month: RequestBody,
        @Part("day") day: RequestBody, @Part("gender") gender: RequestBody, @Part("lang") lang: RequestBody,
        @Part("job") job: RequestBody,
        @Part("about") about: RequestBody,
        @Part("firebase_token") firebase_token: RequestBody
    ): Observable<SignUpResponse>

    /**
     * The same request without an image part, for edits that send no new picture. Null email or
     * password is dropped in the same way.
     */
    @Multipart
    @POST("user/edit")
    fun editProfile(
        @Header("Authorization") token: String,
            @Part("name") name: RequestBody, @Part("email") email: RequestBody?, @Part("password") password: RequestBody?,
            @Part("year") year: RequestBody, @Part("month") month: RequestBody,
            @Part("day") day: RequestBody, @Part("gender") gender: RequestBody, @Part("lang") lang: RequestBody,
            @Part("job") job: RequestBody, @Part("about") about: RequestBody, @Part("firebase_token") firebase_token: RequestBody
    ): Observable<SignUpResponse>

    @GET("users")
    fun searchMembers(
        @Header("Authorization") token: String,
        @Query("srch") name: String,
        @Query("lang") lang: String,
        @Query("page") page: Int
    ): Observable<SearchMembersResponse>

    /**
     * answerDuration is sent as an Int under the key times. The users map is flattened into form
     * fields under the caller's keys, and null keys or values make Retrofit throw.
     */
    @POST("group/create")
    @FormUrlEncoded
    fun createGroup(
        @Header("Authorization") token: String,
        @Field("name") groupName: String,
        @Field("type") privacyType: String,
        @Field("membership") membershipType: String,
        @Field("times") answerDuration: Int,
        @FieldMap users: HashMap<String, Long>,
        @Field("about") description: String
    ): Observable<CreateGroupResponse>

    @Multipart
    @POST("group/create")
    fun createGroup(
        @Header("Authorization") token: String,
        @Part image: MultipartBody.Part,
        @Part("name") groupName: RequestBody,
        @Part("type") privacyType: RequestBody,
        @Part("membership") membershipType: RequestBody,
        @Part("times") answerDuration: RequestBody,
        // without @JvmSuppressWildcards Kotlin gives Map<String, ? extends RequestBody>, which Retrofit refuses
        @PartMap users: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part("about") description: RequestBody
    ): Observable<CreateGroupResponse>

    /**
     * Form version of the update. The group id is a plain field here, and members follows the same
     * FieldMap rules as createGroup.
     */
    @POST("group/update")
    @FormUrlEncoded
    fun editGroup(
        @Header("Authorization") token: String,
        @Field("groupid") groupId: Long,
        @Field("name") groupName: String,
        @Field("type") privacyType: String,
        @Field("membership") membershipType: String,
        @Field("times") answerDuration: Int,
        @FieldMap members: HashMap<String, Long>,
        @Field("about") description: String
    ): Observable<StatusResponse>

    @Multipart
    @POST("group/update")
    fun editGroup(
        @Header("Authorization") token: String,
        @Part("groupid") groupId: RequestBody,
        @Part image: MultipartBody.Part,
        @Part("name") groupName: RequestBody,
        @Part("type") privacyType: RequestBody,
        @Part("membership") membershipType: RequestBody,
        @Part("times") answerDuration: RequestBody,
        @PartMap members: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part("about") description: RequestBody
    ): Observable<StatusResponse>

    /**
     * answer and quesid are nullable and are dropped from the body when null. The request
     * therefore carries either just the question or the question plus answer and quesid, depending
     * on what the caller fills.
     */
    @POST("questions")
    @FormUrlEncoded
    fun askQuestion(
        @Header("Authorization") token: String,
        @Field("groupid") groupId: Long,
        @Field("touser") toUserId: Long,
        @Field("ques") question: String,
        @Field("answer") answer: String?,
        @Field("quesid") quesid: Long?,
        @Field("userid") userId: Long,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    /**
     * lang is a query parameter here while groupid and page are form fields, all on the same POST.
     */
    @POST("group/questions")
    @FormUrlEncoded
    fun groupQuestions(
        @Header("Authorization") token: String,
        @Field("groupid") groupId: Long, @Query("lang") lang: String,
        @Field("page") page: Int
    ): Observable<GroupQuestionsResponse>

    /**
     * The reaction is sent as the Int the caller passes under react, alongside the question id
     * under ques.
     */
    @POST("reaction")
    @FormUrlEncoded
    fun addReact(
        @Header("Authorization") token: String,
        @Field("ques") ques: Long,
        @Field("userid") userId: Long,
        @Field("react") react: Int,
        @Field("lang") lang: String
    ): Observable<StatusResponse>

    /**
     * The query key quetion_id is the name sent to the server and must be kept exactly as written.
     */
    @GET("question/reaction")
    fun getQuestionReactions(
        @Header("Authorization") token: String,
        @Query("quetion_id") quetion_id: Long,
        @Query("lang") lang: String,
        @Query("page") page: Int
    ): Observable<QuestionReactionsResponse>

    /**
     * The profile id goes in the path, for example user_profile/7 for an id of 7.
     */
    @GET("user_profile/{id}")
    fun userProfile(
        @Header("Authorization") token: String,
        @Path("id") id: Long,
        @Query("lang") lang: String
    ): Observable<SignUpResponse>

    /**
     * No user id is sent; the account is identified only by the Authorization token, as in
     * myQuestions.
     */
    @GET("user_answers")
    fun myAnswers(
        @Header("Authorization") token: String,
        @Query("lang") lang: String,
        @Query("page") page: Int
    ): Observable<ProfileAnswersResponse>

    @GET("user_questions")
    fun myQuestions(
        @Header("Authorization") token: String,
        @Query("lang") lang: String,
        @Query("page") page: Int
    ): Observable<ProfileQuestionsResponse>

    /**
     * Same users path as searchMembers, just without the srch query parameter.
     */
    @GET("users")
    fun getAllMembers(
        @Header("Authorization") token: String,
        @Query(
            "lang"
        ) lang: String, @Query("page") page: Int
    ): Observable<SearchMembersResponse>

    /**
     * The profile id goes in the path, while lang and page are query parameters.
     */
    @GET("user_groups/{id}")
    fun profileGroups(
        @Header("Authorization") token: String,
            @Path("id") id: Long,
            @Query("lang") lang: String, @Query("page") page: Int
    ): Observable<GroupsResponse>

    /**
     * getPrivacy and getAboutUs differ only in the fixed page number in the path. Both parse into
     * AboutUsResponse and send no token.
     */
    @GET("pages/2")
    fun getPrivacy(@Query("lang") lang: String): Observable<AboutUsResponse>

    @GET("pages/1")
    fun getAboutUs(@Query("lang") lang: String): Observable<AboutUsResponse>

    /**
     * Sends no Authorization header, so the UserId field is the only user reference in the
     * request. Its capitalised key is sent as written.
     */
    @POST("contactUs")
    @FormUrlEncoded
    fun contactUs(
        @Field("name") name: String, @Field("email") email: String, @Field("message") message: String,
        @Field("UserId") userId: Long,
        @Field("lang") lang: String
    ): Observable<ContactUsResponse>


    /**
     * Takes no notification id, only the token and lang.
     */
    @GET("readnotification")
    fun markNotificationRead(@Header("Authorization") token: String, @Query("lang") lang: String): Observable<StatusResponse>


    /**
     * Paged with page and lang in the query string; argument order in the signature does not
     * affect the URL.
     */
    @GET("notifications")
    fun notifications(
        @Header("Authorization") token: String, @Query("page") page: Int,
        @Query("lang") lang: String
    ): Observable<NotificationsResponse>


}
