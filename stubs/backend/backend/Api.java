// Replacement for the app's REST backend (see BackendServer): the in-memory store and one handler
// per route of ApiServicesInterface. Responses follow the app's model classes: {"status":
// {"succeed","message"},"result":{...}}, except the flat sign-in answer; a failure is succeed 0.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's REST routes from memory. handle joins the request's method and route pattern
 * into a key, route sends that key to one handler, and each handler reads form fields through str,
 * required, num and indexed and finds the caller from the bearer token with me. Handlers and
 * helpers reject a request by throwing Fail, which handle turns into a failure answer, so no
 * handler builds an error reply itself. Users, groups, questions, notes and favourites live in
 * maps and lists on this instance, and ids come from per-kind counters in next. Most lists are
 * answered newest first, built from insertion order, and cut into pages of PAGE_SIZE by page.
 */
final class Api {
    /**
     * Items per page of every paged list; page derives both the slice and last_page from it, so
     * changing it changes the last_page clients see.
     */
    static final int PAGE_SIZE = 10;

    /**
     * Carries the message that handle puts in the failure answer; nothing changed before the throw
     * is undone.
     */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /**
     * Accounts made through social keep a null password, which login always rejects; job and about
     * start empty and gender starts at "0", and userJson sends them as they are.
     */
    static class User {
        /**
         * Epoch milliseconds, formatted by date when answered.
         */
        long id, created, updated;
        String name, email, password, gender = "0", dob, provider, providerId, image, job = "", about = "", firebaseToken;
    }

    /**
     * turn holds the id of the member whose turn it is to ask, or 0 once the last member has left;
     * times is the answer window in minutes that endAt adds to a question's creation time.
     */
    static class Group {
        long id, creator, turn, created, updated;
        String name, about, type, membership, image;
        int times;
        final List<Long> members = new ArrayList<>(); // in turn order, the creator first
        /**
         * Holds the creator after create and whoever addAdmin adds; removeMember also drops a
         * leaving member from it.
         */
        final Set<Long> admins = new HashSet<>();
        /**
         * Insertion order keeps joinRequests listing requests in the order they were made.
         */
        final Map<Long, Long> requests = new LinkedHashMap<>(); // user -> time of the join request
    }

    /**
     * answer stays null while the question waits, and pending finds the waiting question by that
     * null; answerId and answered are set together when ask records the answer.
     */
    static class Question {
        long id, group, asker, to, created, answerId, answered;
        String ques, answer;
        final List<Reaction> reactions = new ArrayList<>();
    }

    /**
     * react holds 1 to 5, as the react handler enforces.
     */
    static class Reaction {
        long id, user, created;
        int react;
    }

    /**
     * read turns true only through GET readnotification, which marks all of a user's notes at
     * once.
     */
    static class Note {
        long id, from, to, group, created;
        String msg;
        boolean read;
    }

    /**
     * Prefix for upload URLs; while it is empty, upload gives a root-relative path such as
     * /uploads/img1.jpg.
     */
    String origin = "";
    /**
     * Keyed by the generated file name that ends each upload URL.
     */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    /**
     * Token string to user id; every register, login and social call adds a token, and logout
     * removes only the one it was called with, so one user can hold many valid tokens.
     */
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private final Map<Long, Question> questions = new LinkedHashMap<>();
    /**
     * Kept in creation order; notifications walks it backwards to answer newest first.
     */
    private final List<Note> notes = new ArrayList<>();
    /**
     * toggleFavourite keeps at most one row per user and group pair.
     */
    private final List<long[]> favourites = new ArrayList<>(); // {id, user, group}
    /**
     * Keys are trimmed, lowercased emails, the same form resetCode and the reset routes look up.
     */
    private final Map<String, String> resetCodes = new HashMap<>(); // email -> code
    /**
     * Lowercased emails that passed checkCode; newPassword requires membership here, and a new
     * forgetPassword call removes it so the fresh code must be confirmed again.
     */
    private final Set<String> resetConfirmed = new HashSet<>();
    private final List<JsonObject> contacts = new ArrayList<>(), reports = new ArrayList<>();
    /**
     * Each kind ("user", "group", "upload" and so on) has its own sequence, so a user and a group
     * can both have id 1.
     */
    private final Map<String, Long> counters = new HashMap<>(); // ids count from 1 per kind
    private final SecureRandom random = new SecureRandom();
    /**
     * Formats in the JVM's default time zone, since no zone is set; Locale.ROOT keeps the digits
     * ASCII.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

    String resetCode(String email) {
        return email == null ? null : resetCodes.get(email.trim().toLowerCase());
    }

    /**
     * Matched case-insensitively through findByEmail; null when the email is null or unknown, or
     * the account never sent a token.
     */
    String firebaseToken(String email) {
        User u = email == null ? null : findByEmail(email.trim());
        return u == null ? null : u.firebaseToken;
    }

    /** The JSON answer, or null when no route matches. */
    String handle(BackendServer.Req r) {
        // The route is the path pattern, such as "GET groups/{id}", with the number itself in
        // r.pathId.
        String key = r.method + " " + r.route;
        try {
            // route gives null only for a key no case names; every handler returns an object or
            // throws Fail.
            JsonObject out = route(key, r);
            return out == null ? null : out.toString();
        } catch (Fail f) {
            // The sign-in answer is flat ({"success":1,...}) rather than wrapped in status, so its
            // failure is flat too: {"success":0,"message":...}.
            if (key.equals("POST user/login")) return obj("success", 0, "message", f.getMessage()).toString();
            // Every other failure keeps the normal shape, with succeed 0 and the route's minimal
            // result.
            return obj("status", obj("succeed", 0, "message", f.getMessage()), "result", emptyResult(key)).toString();
        }
    }

    /** A failure's result: just what the response models hold as non-null, so that it decodes too. */
    private static JsonObject emptyResult(String key) {
        // For example a failed GET mygroups still carries result.groups as an empty object, and a
        // failed GET groups/{id} carries myturn 0.
        switch (key) {
            case "POST group/create": return obj("group", new JsonObject());
            case "GET mygroups": case "POST groups": case "GET user_groups/{id}": case "GET favourites": return obj("groups", new JsonObject());
            case "GET groups/{id}": case "POST group/questions": return obj("myturn", 0);
            case "POST group/requests": return obj("users", new JsonArray());
            default: return new JsonObject();
        }
    }

    private JsonObject route(String key, BackendServer.Req r) {
        switch (key) {
            case "POST user/register": return register(r);
            case "POST user/login": return login(r);
            case "POST user/social": return social(r);
            case "GET user/profile": return ok("Profile", obj("token", token(r), "user", userJson(me(r))));
            // me(r) runs only for its check, so a caller without a valid token fails before any
            // profile is read; the token is answered as null because it belongs to the caller, not
            // to the user shown.
            case "GET user_profile/{id}": me(r); return ok("Profile", obj("token", null, "user", userJson(user(r.pathId))));
            case "POST user/edit": return editProfile(r);
            // me(r) runs first so an unknown token fails rather than answering success; only this
            // request's token is removed, and other tokens of the same user stay valid.
            case "POST logout": me(r); tokens.remove(token(r)); return ok("Signed out", null);
            case "POST user/reset/password": return forgetPassword(r);
            case "POST check-reset-code": return checkCode(r);
            case "POST new-password": return newPassword(r);
            case "GET users": return allUsers(r);
            case "GET mygroups": { User me = me(r); return groupList(r, me, g -> g.members.contains(me.id)); }
            // user(r.pathId) fails for an unknown id; groups are filtered by that user's
            // membership but shown as the caller sees them.
            case "GET user_groups/{id}": { User me = me(r); long id = user(r.pathId).id; return groupList(r, me, g -> g.members.contains(id)); }
            case "POST groups": {
                User me = me(r);
                // A missing or blank srch becomes "", which every name contains, so all groups are
                // listed.
                String srch = str(r, "srch") == null ? "" : str(r, "srch").trim().toLowerCase();
                return groupList(r, me, g -> g.name.toLowerCase().contains(srch));
            }
            case "GET groups/{id}": return groupDetails(r);
            case "POST group/create": return saveGroup(r, true);
            case "POST group/update": return saveGroup(r, false);
            case "GET favourites": return favouriteList(r);
            case "POST favourites": return toggleFavourite(r);
            case "POST group/request": return joinRequest(r);
            case "POST group/requests": return joinRequests(r);
            case "POST group/request/accept": return answerRequest(r, true);
            case "POST group/request/reject": return answerRequest(r, false);
            // removeMember fails for non-members and passes the turn and any waiting question on
            // when the leaving member held the turn.
            case "POST group/leave": { User me = me(r); Group g = group(num(r, "groupid")); removeMember(g, me.id, "You are not a member of this group"); return ok("You left the group", null); }
            case "POST group/members": return addMembers(r);
            case "POST add_user_admin": return addAdmin(r);
            case "POST delete_user_from_group": return removeMemberRoute(r);
            case "POST group/report": return report(r);
            case "GET group/users": return groupUsers(r);
            // Lists every registered user not yet in the group, for choosing whom to add.
            case "POST group/UsersNotExist": { me(r); Group g = group(num(r, "groupid")); return userList(r, u -> !g.members.contains(u.id), null); }
            case "POST questions": return ask(r);
            case "POST group/questions": return groupQuestions(r);
            case "POST reaction": return react(r);
            case "GET question/reaction": return reactionList(r);
            case "GET user_questions": return myQuestions(r);
            case "GET user_answers": return myAnswers(r);
            case "GET notifications": return notifications(r);
            // There is no marking of a single note: every note addressed to the caller becomes
            // read.
            case "GET readnotification": { User me = me(r); for (Note n : notes) if (n.to == me.id) n.read = true; return ok("Notifications marked as read", null); }
            case "GET pages/{id}": return page(r);
            case "POST contactUs": return contactUs(r);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject register(BackendServer.Req r) {
        // The email is trimmed but name and password are kept as given; required has already
        // rejected blank values.
        String name = required(r, "name"), email = required(r, "email").trim(), password = required(r, "password");
        // Presence of "@" is the only format check.
        if (!email.contains("@")) throw new Fail("The email address is not valid");
        if (findByEmail(email) != null) throw new Fail("This email is already registered");
        User u = new User();
        u.id = next("user");
        u.created = u.updated = System.currentTimeMillis();
        u.name = name;
        u.email = email;
        u.password = password;
        // setProfile can throw for a bad birth date; that happens before users.put, so no user is
        // stored, though the id taken from next stays used.
        setProfile(u, r);
        users.put(u.id, u);
        return ok("Your account was created", obj("token", newToken(u), "user", userJson(u)));
    }

    private JsonObject login(BackendServer.Req r) {
        // The password is compared exactly; an account from social has a null password and can
        // never sign in here.
        User u = findByEmail(required(r, "email").trim());
        if (u == null || u.password == null || !u.password.equals(str(r, "password"))) throw new Fail("Wrong email or password");
        // Leaving firebase_token out keeps the stored token.
        if (str(r, "firebase_token") != null) u.firebaseToken = str(r, "firebase_token");
        // Each sign-in adds a new token while older ones stay valid.
        return obj("success", 1, "message", "Welcome " + u.name, "user", userJson(u), "token", newToken(u));
    }

    private JsonObject social(BackendServer.Req r) {
        // An account is matched on the pair of provider and provider_id, so the same provider_id
        // under another provider makes a separate account.
        String providerId = required(r, "provider_id"), provider = required(r, "provider");
        User u = null;
        for (User x : users.values()) if (providerId.equals(x.providerId) && provider.equals(x.provider)) u = x;
        if (u == null) {
            u = new User();
            u.id = next("user");
            u.created = u.updated = System.currentTimeMillis();
            u.name = required(r, "name");
            // Email and image are optional here and stored as given.
            u.email = str(r, "email");
            u.image = str(r, "image");
            u.provider = provider;
            u.providerId = providerId;
            users.put(u.id, u);
        }
        // Runs for both new and returning accounts, so every social sign-in can refresh the push
        // token.
        if (str(r, "firebase_token") != null) u.firebaseToken = str(r, "firebase_token");
        return ok("Welcome " + u.name, obj("token", newToken(u), "user", userJson(u)));
    }

    private JsonObject editProfile(BackendServer.Req r) {
        User u = me(r);
        String name = required(r, "name"), email = str(r, "email"), password = str(r, "password");
        // A blank or missing email or password means keep the current one.
        boolean newEmail = email != null && !email.trim().isEmpty(), newPassword = password != null && !password.isEmpty();
        User other = newEmail ? findByEmail(email.trim()) : null;
        // The other != u test lets a user resend their own address, in any letter case.
        if (other != null && other != u) throw new Fail("This email is already registered");
        // The six-character minimum is checked here, only when the password changes.
        if (newPassword && password.length() < 6) throw new Fail("The password must have at least 6 characters");
        if (newEmail) u.email = email.trim();
        if (newPassword) u.password = password;
        u.name = name;
        // A missing job or about keeps the old value, while a present one, even empty, replaces
        // it.
        if (str(r, "job") != null) u.job = str(r, "job");
        if (str(r, "about") != null) u.about = str(r, "about");
        setProfile(u, r);
        u.updated = System.currentTimeMillis();
        return ok("Your profile was saved", obj("token", token(r), "user", userJson(u)));
    }

    /** Birth date, gender, firebase token and photo, shared by register and edit. */
    private void setProfile(User u, BackendServer.Req r) {
        String y = str(r, "year"), m = str(r, "month"), d = str(r, "day");
        // All three parts are needed; the format pads them, so year 1990, month 3, day 7 become
        // "1990-03-07", the form age later splits on "-".
        if (y != null && m != null && d != null) {
            try {
                u.dob = String.format(Locale.ROOT, "%04d-%02d-%02d", Integer.parseInt(y.trim()), Integer.parseInt(m.trim()), Integer.parseInt(d.trim()));
            } catch (NumberFormatException e) {
                throw new Fail("The birth date is not valid");
            }
        }
        if (str(r, "gender") != null) u.gender = str(r, "gender");
        if (str(r, "firebase_token") != null) u.firebaseToken = str(r, "firebase_token");
        // upload gives null when no image part was sent, so an edit without a photo keeps the old
        // one.
        String image = upload(r);
        if (image != null) u.image = image;
    }

    private JsonObject forgetPassword(BackendServer.Req r) {
        String email = required(r, "email").trim();
        if (findByEmail(email) == null) throw new Fail("No account uses this email");
        // nextInt(9000) gives 0 to 8999, so the code runs from 1000 to 9999 and always has four
        // digits.
        String code = String.valueOf(1000 + random.nextInt(9000));
        // A new request replaces any earlier code and withdraws an earlier confirmation.
        resetCodes.put(email.toLowerCase(), code);
        resetConfirmed.remove(email.toLowerCase());
        // no mail can be sent from here: the log is where the code goes
        System.out.println("reset code for " + email + ": " + code);
        return ok("A reset code was sent to your email", null);
    }

    private JsonObject checkCode(BackendServer.Req r) {
        String email = required(r, "email").trim().toLowerCase();
        String code = resetCodes.get(email);
        // The sent code is compared exactly, without trimming, so " 1234" does not match "1234".
        if (code == null || !code.equals(str(r, "code"))) throw new Fail("The code is not correct");
        // The code stays stored, so checking it again also passes until newPassword removes it.
        resetConfirmed.add(email);
        return ok("The code is correct", null);
    }

    private JsonObject newPassword(BackendServer.Req r) {
        String email = required(r, "email").trim(), password = required(r, "password");
        // Only an email that passed checkCode can set a password; password_confirmation must match
        // the password exactly.
        if (!resetConfirmed.contains(email.toLowerCase())) throw new Fail("Confirm the reset code first");
        if (!password.equals(str(r, "password_confirmation"))) throw new Fail("The passwords do not match");
        User u = findByEmail(email);
        if (u == null) throw new Fail("No account uses this email");
        u.password = password;
        // Both code and confirmation go, so one code changes the password once.
        resetCodes.remove(email.toLowerCase());
        resetConfirmed.remove(email.toLowerCase());
        return ok("Your password was changed", null);
    }

    private JsonObject allUsers(BackendServer.Req r) {
        User me = me(r);
        String srch = str(r, "srch") == null ? "" : str(r, "srch").trim().toLowerCase();
        // The caller is left out; a blank srch matches every other user.
        return userList(r, u -> u.id != me.id && u.name.toLowerCase().contains(srch), null);
    }

    // ---------------------------------------------------------------- groups

    private JsonObject groupList(BackendServer.Req r, User me, Predicate<Group> filter) {
        List<JsonElement> items = new ArrayList<>();
        // The filter runs before paging, so last_page counts only the groups that match.
        for (Group g : newestFirst(groups)) if (filter.test(g)) items.add(groupJson(g, me));
        return ok("Groups", obj("groups", page(items, r)));
    }

    private JsonObject groupDetails(BackendServer.Req r) {
        User me = me(r);
        Group g = group(r.pathId);
        // Counts answered and waiting questions alike.
        int questionCount = questionsOf(g).size();
        // Some values go out as strings (userid, times, status) and others as numbers, exactly as
        // given here; changing one changes the JSON type the app decodes.
        JsonObject group = obj("id", g.id, "userid", String.valueOf(g.creator), "game_type", null, "name", g.name,
                "about", g.about, "image", g.image, "type", g.type, "facebook", share(g), "status", "1",
                "client_id", g.creator, "times", String.valueOf(g.times), "membership", g.membership,
                "users_count", g.members.size(), "quetions_count", questionCount, "deleted_at", null,
                "created_at", date(g.created), "updated_at", date(g.updated));
        // isuseringroup and userisadmin are JSON booleans here, while groupJson sends
        // isuseringroup as 0 or 1.
        return ok("Group", obj("isuseringroup", g.members.contains(me.id), "userrequest", g.requests.containsKey(me.id) ? 1 : 0,
                "myturn", myTurn(g, me), "userisadmin", g.admins.contains(me.id), "group", group));
    }

    /** group/create and group/update, by form or multipart; users[i] keys name the members in order. */
    private JsonObject saveGroup(BackendServer.Req r, boolean create) {
        User me = me(r);
        Group g;
        if (create) {
            g = new Group();
            g.id = next("group");
            // The creator takes the first turn, as the turn rules of the questions section
            // require.
            g.creator = g.turn = me.id;
            g.created = System.currentTimeMillis();
            g.members.add(me.id);
            g.admins.add(me.id);
        } else {
            g = group(num(r, "groupid"));
            // Only updates check rights; anyone signed in can create a group.
            if (!g.admins.contains(me.id)) throw new Fail("Only the group's admins can change it");
        }
        String name = str(r, "name");
        if (name == null || name.trim().isEmpty()) throw new Fail("The group needs a name");
        g.name = name.trim();
        // Any type other than "private" becomes "public", and any membership other than "user"
        // becomes "admin".
        g.type = "private".equals(str(r, "type")) ? "private" : "public";
        g.membership = "user".equals(str(r, "membership")) ? "user" : "admin";
        try {
            // Without times the window is 10 minutes; a non-number fails.
            g.times = str(r, "times") == null ? 10 : Integer.parseInt(str(r, "times").trim());
        } catch (NumberFormatException e) {
            throw new Fail("The answer time is not valid");
        }
        g.about = str(r, "about") == null ? "" : str(r, "about");
        String image = upload(r);
        if (image != null) g.image = image;
        // Ids of unknown users are skipped without an error; addMember ignores members already in
        // and clears their pending join requests.
        for (long id : indexed(r, "users")) if (users.containsKey(id)) addMember(g, id);
        g.updated = System.currentTimeMillis();
        // An update returns here since its group is already stored; a new group is stored only
        // after every check above passed, so a failed create leaves no group behind.
        if (!create) return ok("The group was saved", null);
        groups.put(g.id, g);
        return ok("The group was created", obj("group", obj("id", g.id, "name", g.name, "image", g.image)));
    }

    private JsonObject favouriteList(BackendServer.Req r) {
        User me = me(r);
        List<JsonElement> items = new ArrayList<>();
        // Walking backwards answers the newest favourite first; a row is shown only while its
        // group is still in groups.
        for (int i = favourites.size() - 1; i >= 0; i--) {
            long[] f = favourites.get(i);
            if (f[1] == me.id && groups.containsKey(f[2]))
                items.add(obj("id", f[0], "userid", f[1], "groupid", f[2], "group", groupJson(groups.get(f[2]), me)));
        }
        return ok("Favourites", obj("groups", page(items, r)));
    }

    private JsonObject toggleFavourite(BackendServer.Req r) {
        User me = me(r);
        Group g = group(num(r, "groupid"));
        // At most one row matches, and the return right after the remove ends the loop before the
        // list is read again.
        for (long[] f : favourites)
            if (f[1] == me.id && f[2] == g.id) {
                favourites.remove(f);
                return ok("The group was removed from your favourites", null);
            }
        favourites.add(new long[]{next("favourite"), me.id, g.id});
        return ok("The group was added to your favourites", null);
    }

    private JsonObject joinRequest(BackendServer.Req r) {
        User me = me(r);
        Group g = group(num(r, "groupid"));
        // Members and users already waiting are refused, so each user has at most one request per
        // group.
        if (g.members.contains(me.id)) throw new Fail("You are already a member of this group");
        if (g.requests.containsKey(me.id)) throw new Fail("Your request is already waiting for approval");
        g.requests.put(me.id, System.currentTimeMillis());
        // Every admin gets a note; notify drops a note to oneself, which cannot happen here since
        // members were refused above.
        for (long admin : g.admins) notify(me.id, admin, g, me.name + " asked to join " + g.name);
        return ok("Your request was sent to the group's admins", null);
    }

    private JsonObject joinRequests(BackendServer.Req r) {
        User me = me(r);
        Group g = group(num(r, "groupid"));
        // like adding members: admins, and every member when membership is "admin" (the app's member menu offers it then)
        if (!g.admins.contains(me.id) && !(g.members.contains(me.id) && "admin".equals(g.membership))) throw new Fail("Only the group's admins can see join requests");
        JsonArray list = new JsonArray();
        // a row's id is the asking user's id: the app sends it back as touser
        for (Map.Entry<Long, Long> e : g.requests.entrySet()) {
            JsonObject u = userJson(users.get(e.getKey()));
            // Replaces the user's own created_at with the time of the request.
            u.addProperty("created_at", date(e.getValue()));
            list.add(u);
        }
        return ok("Join requests", obj("users", list));
    }

    private JsonObject answerRequest(BackendServer.Req r, boolean accept) {
        User me = me(r);
        Group g = group(num(r, "groupid"));
        // The same rule as joinRequests decides who may answer.
        if (!g.admins.contains(me.id) && !(g.members.contains(me.id) && "admin".equals(g.membership))) throw new Fail("Only the group's admins can answer join requests");
        long who = num(r, "touser");
        // Map.remove answers null when no request exists; a declined request is only dropped, and
        // the asker gets no note.
        if (g.requests.remove(who) == null) throw new Fail("There is no such join request");
        if (!accept) return ok("The request was declined", null);
        addMember(g, who);
        notify(me.id, who, g, "Your request to join " + g.name + " was accepted");
        return ok("The request was accepted", null);
    }

    private JsonObject addMembers(BackendServer.Req r) {
        User me = me(r);
        Group g = group(num(r, "groupid"));
        // The caller must be a member, whatever the membership setting.
        if (!g.members.contains(me.id)) throw new Fail("You are not a member of this group");
        // the app offers adding members to admins, and to everyone when membership is "admin"
        if (!g.admins.contains(me.id) && !"admin".equals(g.membership)) throw new Fail("Only the group's admins can add members");
        // Unknown user ids are skipped, and existing members are kept once.
        for (long id : indexed(r, "users")) if (users.containsKey(id)) addMember(g, id);
        return ok("The members were added", null);
    }

    private JsonObject addAdmin(BackendServer.Req r) {
        User me = me(r);
        Group g = group(num(r, "group_id"));
        // Only admins may promote, and only current members; promoting an admin again changes
        // nothing, since admins is a set.
        if (!g.admins.contains(me.id)) throw new Fail("Only the group's admins can add admins");
        long who = num(r, "user_id");
        if (!g.members.contains(who)) throw new Fail("This user is not a member of the group");
        g.admins.add(who);
        return ok("The member is now an admin", null);
    }

    private JsonObject removeMemberRoute(BackendServer.Req r) {
        User me = me(r);
        Group g = group(num(r, "group_id"));
        if (!g.admins.contains(me.id)) throw new Fail("Only the group's admins can remove members");
        long who = num(r, "user_id");
        // The creator is protected here; group/leave has no such check.
        if (who == g.creator) throw new Fail("The group's creator can't be removed");
        removeMember(g, who, "This user is not a member of the group");
        return ok("The member was removed", null);
    }

    private JsonObject report(BackendServer.Req r) {
        User me = me(r);
        String type = required(r, "type"), reason = required(r, "reason");
        long id = num(r, "groupid"); // a group's id, or a question's id when type is "que"
        // The lookup only validates: an unknown group or question id fails before the report is
        // stored.
        if ("que".equals(type)) question(id);
        else group(id);
        // Reports are only kept in memory; nothing in this class reads them.
        reports.add(obj("type", type, "id", id, "user", me.id, "reason", reason, "created_at", date(System.currentTimeMillis())));
        return ok("Thank you, your report was sent", null);
    }

    private JsonObject groupUsers(BackendServer.Req r) {
        User me = me(r);
        Group g = group(num(r, "groupid"));
        // me=1 leaves the caller out of the member list.
        boolean notMe = "1".equals(str(r, "me"));
        List<JsonElement> items = new ArrayList<>();
        for (long id : g.members) {
            if (notMe && id == me.id) continue;
            JsonObject u = userJson(users.get(id));
            // pivot gives each member's role as "admin" or "user" from the admins set.
            u.add("pivot", obj("userid", id, "groupid", g.id, "role", g.admins.contains(id) ? "admin" : "user"));
            items.add(u);
        }
        // The creator is "admin", other admins are "group_admin", and everyone else, non-members
        // included, is "user".
        String role = me.id == g.creator ? "admin" : g.admins.contains(me.id) ? "group_admin" : "user";
        // The admin entry is the creator's profile, or null if that account is not in users.
        return ok("Members", obj("users", page(items, r), "user_role", role,
                "admin", users.containsKey(g.creator) ? userJson(users.get(g.creator)) : null));
    }

    /**
     * Accepting or adding a member also clears their pending request.
     */
    private void addMember(Group g, long id) {
        g.requests.remove(id);
        // New members join at the end of the turn order, and a second add changes nothing.
        if (!g.members.contains(id)) g.members.add(id);
    }

    /** Takes a member out; the turn and a pending question pass to the next member. */
    private void removeMember(Group g, long id, String notMember) {
        // Fails with the caller's message for non-members, which lets leave and remove word it
        // differently.
        if (!g.members.contains(id)) throw new Fail(notMember);
        // nextAfter runs before the removal because afterwards indexOf would no longer find the
        // member; with members [1,2,3], removing 2 gives next 3, and removing 3 gives 1.
        long next = nextAfter(g, id);
        g.members.remove(id);
        g.admins.remove(id);
        if (g.turn == id) {
            // With members [1,2,3] and turn at 2, 2 leaving leaves [1,3] with turn 3, and a
            // waiting question is re-addressed to 3; the last member leaving sets turn 0 and
            // leaves the question as it was.
            g.turn = g.members.isEmpty() ? 0 : next;
            Question q = pending(g);
            if (q != null && g.turn != 0) {
                q.to = g.turn;
                // The note is written as from the original asker, so it reads like the first one.
                notify(q.asker, q.to, g, users.get(q.asker).name + " asked you a question in " + g.name);
            }
        }
    }

    // ---------------------------------------------------------------- questions
    // Turns: the creator asks first. A question goes to the member it names (touser), or with
    // touser 0 to the next member in the group's order; that member's turn then comes: they
    // answer it and ask the next question in the same request.

    private JsonObject ask(BackendServer.Req r) {
        User me = me(r);
        Group g = group(num(r, "groupid"));
        if (!g.members.contains(me.id)) throw new Fail("You are not a member of this group");
        // g.turn is the only gate, so a member can ask only after the question addressed to them.
        if (g.turn != me.id) throw new Fail("It is not your turn");
        String text = required(r, "ques");
        // Only the turn holder asks and must answer the waiting question first, so ask keeps at
        // most one unanswered question per group.
        Question pending = pending(g);
        long now = System.currentTimeMillis();
        if (pending != null) {
            String answer = str(r, "answer");
            // quesid must name the waiting question; checking str first makes a missing quesid
            // give this message rather than num's.
            if (str(r, "quesid") == null || num(r, "quesid") != pending.id) throw new Fail("Answer the question waiting for you first");
            if (answer == null || answer.trim().isEmpty()) throw new Fail("Write your answer first");
            pending.answer = answer;
            pending.answerId = next("answer");
            pending.answered = now;
            // The asker learns the answer through a note; notify skips it when someone answered
            // their own question.
            notify(me.id, pending.asker, g, me.name + " answered your question in " + g.name);
        }
        long to = str(r, "touser") == null ? 0 : num(r, "touser");
        // A touser of 0 or the caller themselves goes to the next member: with members [1,2,3],
        // member 3 asks member 1, wrapping around.
        if (to == 0 || to == me.id) to = nextAfter(g, me.id);
        else if (!g.members.contains(to)) throw new Fail("This user is not a member of the group");
        Question q = new Question();
        q.id = next("question");
        q.group = g.id;
        q.asker = me.id;
        q.to = to;
        q.ques = text;
        q.created = now;
        questions.put(q.id, q);
        // The turn passes to the member asked, which makes them the only one able to answer and
        // ask next.
        g.turn = to;
        notify(me.id, to, g, me.name + " asked you a question in " + g.name);
        return ok(pending != null ? "Your answer and question were sent" : "Your question was sent", null);
    }

    private JsonObject groupQuestions(BackendServer.Req r) {
        User me = me(r);
        Group g = group(num(r, "groupid"));
        List<JsonElement> items = new ArrayList<>();
        for (Question q : newestFirst(questions)) {
            // Only answered questions are listed; the waiting one is sent apart as
            // queswithoutanswer.
            if (q.group != g.id || q.answer == null) continue;
            // The answerer is q.to, since only the member asked can answer.
            User asker = users.get(q.asker), answerer = users.get(q.to);
            JsonObject o = obj("id", q.id, "quesid", q.id, "userid", q.asker, "groupid", String.valueOf(g.id),
                    "answer", answerJson(q), "ques", q.ques, "deleted", "0", "doneby", "0", "end_at", date(endAt(q)),
                    "created_at", date(q.created), "updated_at", date(q.answered), "from", from(q.created), "to", q.to,
                    "group", g.name, "que", q.ques, "quesfrom", from(q.created), "user_image", asker.image, "user", asker.name,
                    "imageofuserofques", asker.image, "answer_from", from(q.answered), "answer_user_name", answerer.name,
                    "answer_user_image", answerer.image, "facebook", share(q), "reactionscount", q.reactions.size());
            // Adds reaction_1 to reaction_5 with how many reactions of each value the question
            // has.
            for (int i = 1; i <= 5; i++) {
                int n = 0;
                for (Reaction x : q.reactions) if (x.react == i) n++;
                o.addProperty("reaction_" + i, n);
            }
            items.add(o);
        }
        int myTurn = myTurn(g, me);
        Question q = pending(g);
        JsonElement waiting = JsonNull.INSTANCE;
        // The waiting question is shown only to the member whose turn it is; everyone else gets
        // null.
        if (myTurn == 1 && q != null) {
            User asker = users.get(q.asker);
            waiting = obj("id", q.id, "quesid", q.id, "userid", q.asker, "groupid", String.valueOf(g.id), "ques", q.ques,
                    "deleted", "0", "doneby", "0", "end_at", date(endAt(q)), "created_at", date(q.created),
                    "updated_at", date(q.created), "from", from(q.created), "to", q.to, "image", asker.image, "user", asker.name);
        }
        return ok("Questions", obj("queswithanswer", page(items, r), "queswithoutanswer", waiting, "myturn", myTurn));
    }

    /** Reactions are a toggle: the same one again takes it back, another one replaces it. */
    private JsonObject react(BackendServer.Req r) {
        User me = me(r);
        Question q = question(num(r, "ques"));
        int value = (int) num(r, "react");
        if (value < 1 || value > 5) throw new Fail("Unknown reaction");
        // A user has at most one reaction per question, so the first match is the only one.
        for (Reaction x : q.reactions)
            if (x.user == me.id) {
                q.reactions.remove(x);
                // Sending 3 again after 3 just removes it; sending 5 after 3 removes 3 and falls
                // through to store 5.
                if (x.react == value) return ok("Your reaction was removed", null);
                break;
            }
        Reaction x = new Reaction();
        x.id = next("reaction");
        x.user = me.id;
        x.react = value;
        x.created = System.currentTimeMillis();
        q.reactions.add(x);
        return ok("Your reaction was saved", null);
    }

    private JsonObject reactionList(BackendServer.Req r) {
        me(r);
        Question q = question(num(r, "quetion_id"));
        List<JsonElement> items = new ArrayList<>();
        // Walks backwards so the newest reaction comes first.
        for (int i = q.reactions.size() - 1; i >= 0; i--) {
            Reaction x = q.reactions.get(i);
            User u = users.get(x.user);
            items.add(obj("id", x.id, "userid", x.user, "ques", q.id, "reaction", x.react, "user_name", u.name,
                    "user_image", u.image, "created_at", date(x.created), "updated_at", date(x.created)));
        }
        return ok("Reactions", obj("reactions", page(items, r)));
    }

    private JsonObject myQuestions(BackendServer.Req r) {
        User me = me(r);
        List<JsonElement> items = new ArrayList<>();
        for (Question q : newestFirst(questions)) {
            // Includes the caller's waiting questions, with answer null and answerfrom null.
            if (q.asker != me.id) continue;
            Group g = groups.get(q.group);
            User to = users.get(q.to);
            items.add(obj("id", q.id, "quesid", q.id, "userid", q.asker, "groupid", String.valueOf(q.group), "answer", answerJson(q),
                    "ques", q.ques, "deleted", "0", "doneby", "0", "end_at", date(endAt(q)), "created_at", date(q.created),
                    "updated_at", date(q.answer == null ? q.created : q.answered), "from", from(q.created),
                    "answerfrom", q.answer == null ? null : from(q.answered), "to", q.to,
                    "nameofuserofanser", to == null ? "" : to.name, "imageofuserofques", to == null ? null : to.image,
                    "group", groupJson(g, me), "que", q.ques, "quesfrom", from(q.created), "image", me.image,
                    "user", userJson(me), "facebook", share(q)));
        }
        return ok("Your questions", obj("ques", page(items, r)));
    }

    private JsonObject myAnswers(BackendServer.Req r) {
        User me = me(r);
        List<JsonElement> items = new ArrayList<>();
        for (Question q : newestFirst(questions)) {
            // Lists answered questions addressed to the caller; the item's id is the answer's id
            // and the question sits nested under quetion.
            if (q.to != me.id || q.answer == null) continue;
            Group g = groups.get(q.group);
            User asker = users.get(q.asker);
            JsonObject question = obj("id", q.id, "quesid", q.id, "userid", q.asker, "groupid", String.valueOf(q.group),
                    "ques", q.ques, "deleted", "0", "doneby", "0", "end_at", date(endAt(q)), "created_at", date(q.created),
                    "updated_at", date(q.created), "from", from(q.created), "to", q.to);
            items.add(obj("id", q.answerId, "quesid", q.id, "userid", me.id, "groupid", String.valueOf(q.group),
                    "answer", q.answer, "deleted", "0", "doneby", "0", "end_at", date(endAt(q)), "created_at", date(q.answered),
                    "updated_at", date(q.answered), "from", from(q.answered), "quesfrom", from(q.created), "to", q.to,
                    "nameofuserofques", asker.name, "imageofuserofques", asker.image, "group", g.name, "que", q.ques,
                    "image", me.image, "user", userJson(me), "facebook", share(q), "quetion", question));
        }
        return ok("Your answers", obj("answers", page(items, r)));
    }

    private Question pending(Group g) {
        // Returns the oldest unanswered question of the group, in insertion order.
        for (Question q : questions.values()) if (q.group == g.id && q.answer == null) return q;
        return null;
    }

    private int myTurn(Group g, User me) {
        // Gives 1 only when the turn is the user's and they are still a member, else 0.
        return g.turn == me.id && g.members.contains(me.id) ? 1 : 0;
    }

    /** The member after this one in the group's order (the first member when this one is not in it). */
    private long nextAfter(Group g, long id) {
        // With no members there is no next one, so the id comes back unchanged.
        if (g.members.isEmpty()) return id;
        int i = g.members.indexOf(id);
        // indexOf gives -1 for an absent id, and (-1 + 1) % size is 0, so the first member
        // follows; with [4,7,9], after 9 comes 4.
        return g.members.get((i + 1) % g.members.size());
    }

    private List<Question> questionsOf(Group g) {
        List<Question> list = new ArrayList<>();
        for (Question q : questions.values()) if (q.group == g.id) list.add(q);
        return list;
    }

    private long endAt(Question q) {
        // With times 10 the end is created plus 600000 ms.
        return q.created + groups.get(q.group).times * 60_000L;
    }

    private JsonElement answerJson(Question q) {
        // Unanswered questions send a JSON null answer rather than an object.
        if (q.answer == null) return JsonNull.INSTANCE;
        return obj("id", q.answerId, "quesid", q.id, "userid", q.to, "groupid", String.valueOf(q.group), "answer", q.answer,
                "doneby", "0", "created_at", date(q.answered), "updated_at", date(q.answered));
    }

    // ---------------------------------------------------------------- notifications, pages, contact

    private void notify(long from, long to, Group g, String msg) {
        // Notes to oneself are dropped, so acting in one's own group or answering oneself leaves
        // no note.
        if (from == to) return;
        Note n = new Note();
        n.id = next("notification");
        n.from = from;
        n.to = to;
        n.group = g.id;
        n.msg = msg;
        n.created = System.currentTimeMillis();
        notes.add(n);
    }

    private JsonObject notifications(BackendServer.Req r) {
        User me = me(r);
        List<JsonElement> items = new ArrayList<>();
        int read = 0, unread = 0;
        // Walks backwards for newest first; the read and unread counts cover every note to the
        // caller, not only the page answered.
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (n.to != me.id) continue;
            if (n.read) read++;
            else unread++;
            items.add(obj("id", n.id, "from", n.from, "to", n.to, "msg", n.msg, "read", n.read ? "1" : "0", "group", n.group,
                    "created_at", date(n.created), "updated_at", date(n.created)));
        }
        JsonObject out = ok("Notifications", obj("notifications", page(items, r)));
        // The counts sit at the top level, next to status and result.
        out.addProperty("read_count", read);
        out.addProperty("unread_count", unread);
        return out;
    }

    /** pages/1 is "about", pages/2 is "privacy", read from the data file on every call. */
    private JsonObject page(BackendServer.Req r) {
        // Ids other than 1 and 2 end in "There is no such page" below.
        String key = r.pathId == 1 ? "about" : r.pathId == 2 ? "privacy" : null;
        // The default path is relative to the working directory; the backend.pages system property
        // overrides it.
        String file = System.getProperty("backend.pages", "stubs/backend/pages.json");
        JsonObject pages;
        try {
            // The file is read on every call, so edits to it show without a restart; a missing or
            // unparsable file becomes a Fail.
            pages = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail("The page can't be read: " + e.getMessage());
        }
        if (key == null || !pages.has(key)) throw new Fail("There is no such page");
        return ok("Page", obj("page", obj("desc", pages.get(key).getAsString())));
    }

    private JsonObject contactUs(BackendServer.Req r) {
        // No token is needed; UserId is optional and stored as sent.
        String name = required(r, "name"), email = required(r, "email"), message = required(r, "message");
        contacts.add(obj("name", name, "email", email, "message", message, "UserId", str(r, "UserId"),
                "created_at", date(System.currentTimeMillis())));
        return ok("Thank you, your message was received", null);
    }

    // ---------------------------------------------------------------- helpers

    private User me(BackendServer.Req r) {
        // token(r) gives "" for a missing or malformed header, and "" maps to no user.
        Long id = tokens.get(token(r));
        // A token whose user is no longer in users fails the same way.
        if (id == null || !users.containsKey(id)) throw new Fail("Please sign in again");
        return users.get(id);
    }

    /** The token of an "Authorization: Bearer <token>" header; anything else names no one. */
    private static String token(BackendServer.Req r) {
        String t = r.auth == null ? "" : r.auth.trim();
        // The 7-character prefix is matched ignoring case: "bearer abc" gives "abc", and "Token
        // abc" gives "".
        return t.regionMatches(true, 0, "Bearer ", 0, 7) ? t.substring(7).trim() : "";
    }

    private String newToken(User u) {
        // 20 random bytes become 40 hex characters.
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        // Formatter prints a negative byte as unsigned, so -1 becomes "ff" and each byte gives
        // exactly two characters.
        for (byte x : b) s.append(String.format("%02x", x));
        tokens.put(s.toString(), u.id);
        return s.toString();
    }

    private long next(String kind) {
        // The first call for a kind gives 1, the next 2, and so on.
        long id = counters.getOrDefault(kind, 0L) + 1;
        counters.put(kind, id);
        return id;
    }

    private User findByEmail(String email) {
        // Ignores case but does not trim, so callers trim first; users with no email are skipped.
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User user(long id) {
        User u = users.get(id);
        if (u == null) throw new Fail("There is no such user");
        return u;
    }

    private Group group(long id) {
        Group g = groups.get(id);
        if (g == null) throw new Fail("There is no such group");
        return g;
    }

    private Question question(long id) {
        Question q = questions.get(id);
        if (q == null) throw new Fail("There is no such question");
        return q;
    }

    /** Stores the "image" file part, if any, and gives its URL on this server. */
    private String upload(BackendServer.Req r) {
        byte[] bytes = r.files.get("image");
        // Only the part named "image" counts, and an empty part counts as none.
        if (bytes == null || bytes.length == 0) return null;
        String original = r.fileNames.get("image");
        // The extension is kept when the name ends in a dot and one to five letters or digits, so
        // "me.PNG" gives ".png"; anything else becomes ".jpg".
        String ext = original.matches(".*\\.[A-Za-z0-9]{1,5}") ? original.substring(original.lastIndexOf('.')).toLowerCase() : ".jpg";
        // The "upload" counter makes names unique: img1.png, img2.jpg and so on.
        String name = "img" + next("upload") + ext;
        uploads.put(name, bytes);
        return origin + "/uploads/" + name;
    }

    private static String str(BackendServer.Req r, String name) {
        List<String> v = r.params.get(name);
        // Only the first value counts; absent gives null, and the value is not trimmed.
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static String required(BackendServer.Req r, String name) {
        String v = str(r, name);
        // Rejects missing and blank values but returns the value untrimmed.
        if (v == null || v.trim().isEmpty()) throw new Fail("The field " + name + " is required");
        return v;
    }

    private static long num(BackendServer.Req r, String name) {
        try {
            // Going through required, a missing or blank field fails as required, while "12x"
            // fails as not a number.
            return Long.parseLong(required(r, name).trim());
        } catch (NumberFormatException e) {
            throw new Fail("The field " + name + " must be a number");
        }
    }

    /** Values of name[0], name[1]... (or name[]) in the order of their index. */
    private static List<Long> indexed(BackendServer.Req r, String name) {
        // The TreeMap orders by numeric index, so users[10] comes after users[2], where string
        // order would put it first; users[] is filed under -1 and so comes first.
        TreeMap<Integer, List<String>> byIndex = new TreeMap<>();
        Pattern p = Pattern.compile(Pattern.quote(name) + "\\[(\\d*)\\]");
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            Matcher m = p.matcher(e.getKey());
            if (m.matches()) byIndex.put(m.group(1).isEmpty() ? -1 : Integer.parseInt(m.group(1)), e.getValue());
        }
        List<Long> ids = new ArrayList<>();
        // A key may carry several values, and all are kept in order.
        for (List<String> values : byIndex.values())
            for (String v : values) {
                try {
                    ids.add(Long.parseLong(v.trim()));
                } catch (NumberFormatException e) {
                    throw new Fail("The field " + name + " must hold user ids");
                }
            }
        return ids;
    }

    private JsonObject userList(BackendServer.Req r, Predicate<User> filter, JsonElement admin) {
        List<JsonElement> items = new ArrayList<>();
        // Users appear in registration order, unlike the newest-first lists.
        for (User u : users.values()) if (filter.test(u)) items.add(userJson(u));
        return ok("Users", obj("users", page(items, r), "user_role", "user", "admin", admin));
    }

    private JsonObject userJson(User u) {
        // type is "normal" for accounts without a provider; birth_date and dob carry the same
        // value, and age is worked out on each call.
        return obj("id", u.id, "image", u.image, "avatar", null, "name", u.name, "email", u.email, "gender", u.gender,
                "birth_date", u.dob, "provider_id", u.providerId, "provider", u.provider, "dob", u.dob,
                "type", u.provider == null ? "normal" : u.provider, "active", "1", "job", u.job, "about", u.about,
                "userId", u.id, "age", age(u), "created_at", date(u.created), "updated_at", date(u.updated));
    }

    /** A group as the lists show it, seen by me. */
    private JsonObject groupJson(Group g, User me) {
        int questionCount = questionsOf(g).size();
        boolean fav = false;
        // Scans every favourite row to set isfav for this viewer.
        for (long[] f : favourites) if (f[1] == me.id && f[2] == g.id) fav = true;
        return obj("id", g.id, "name", g.name, "image", g.image, "group_image", g.image, "type", g.type,
                "userrequest", g.requests.containsKey(me.id) ? 1 : 0, "status", "1", "active", "yes", "userid", g.creator,
                "times", g.times, "membership", g.membership, "deleted", "0", "created_at", date(g.created),
                "updated_at", date(g.updated), "doneby", "0", "quescount", questionCount, "quetions_count", questionCount,
                "isfav", fav ? 1 : 0, "userscount", g.members.size(), "users_count", g.members.size(), "from", from(g.created),
                "isuseringroup", g.members.contains(me.id) ? 1 : 0, "facebook", share(g));
    }

    private static String share(Group g) {
        // Gives "name: about", or just the name when about is null or empty.
        return g.name + (g.about == null || g.about.isEmpty() ? "" : ": " + g.about);
    }

    private static String share(Question q) {
        // Gives the question, then a newline and the answer when there is one.
        return q.ques + (q.answer == null ? "" : "\n" + q.answer);
    }

    private static int age(User u) {
        if (u.dob == null) return 0;
        Calendar now = Calendar.getInstance();
        String[] p = u.dob.split("-");
        int age = now.get(Calendar.YEAR) - Integer.parseInt(p[0]);
        int month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
        // One year comes off while this year's birthday is still ahead: born in month 8, it is
        // month 5 thirty years on, so the age is 29.
        if (month < Integer.parseInt(p[1]) || (month == Integer.parseInt(p[1]) && day < Integer.parseInt(p[2]))) age--;
        // Keeps a birth date in the future from giving a negative age.
        return Math.max(age, 0);
    }

    private String date(long millis) {
        return dateFormat.format(new Date(millis));
    }

    private static String from(long millis) {
        // Integer division floors: 59 s is "just now", 125 s "2 min ago", 7200 s "2 h ago", 90000
        // s "1 d ago".
        long s = (System.currentTimeMillis() - millis) / 1000;
        if (s < 60) return "just now";
        if (s < 3600) return (s / 60) + " min ago";
        if (s < 86400) return (s / 3600) + " h ago";
        return (s / 86400) + " d ago";
    }

    private static <T> List<T> newestFirst(Map<Long, T> map) {
        // The maps are insertion-ordered and ids grow with insertion, so reversing the values
        // gives the highest id first.
        List<T> list = new ArrayList<>(map.values());
        java.util.Collections.reverse(list);
        return list;
    }

    /** {"data":[one page],"last_page":n}, for the request's page (1-based). */
    private static JsonObject page(List<JsonElement> items, BackendServer.Req r) {
        int page = 1;
        try {
            // A missing or non-numeric page gives 1, and zero or less is raised to 1.
            if (str(r, "page") != null) page = Math.max(1, Integer.parseInt(str(r, "page").trim()));
        } catch (NumberFormatException ignored) {
        }
        JsonArray data = new JsonArray();
        // With 23 items, page 3 holds items 20 to 22, and page 5 holds none.
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) data.add(items.get(i));
        // last_page rounds up: 23 items give (23 + 9) / 10 = 3, and an empty list still gives 1.
        return obj("data", data, "last_page", Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    private static JsonObject ok(String message, JsonObject result) {
        // A null result becomes {}, so result is always an object.
        return obj("status", obj("succeed", 1, "message", message), "result", result == null ? new JsonObject() : result);
    }

    /** A JSON object from key, value pairs; values are strings, numbers, booleans, JSON or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys must be strings at even positions; a value must follow each key.
            String k = (String) kv[i];
            Object v = kv[i + 1];
            // JsonElement is tested before Number, so JSON values are nested as they are; anything
            // not matched is sent as its toString text.
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
}
