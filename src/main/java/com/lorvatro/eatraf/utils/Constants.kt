/*
 * Gathers shared string and number values in a companion object, read as Constants.X across the
 * app. It holds bundle and preference keys such as SEARCH_VALUE, locale codes, service URLs, login
 * types, group and membership values, game types and request codes.
 */
package com.lorvatro.eatraf.utils

class Constants {
    companion object {

        /**
         * APP_LANG names a setting, and LOCALE_AR and LOCALE_EN are the two language codes defined
         * here.
         */
        const val APP_LANG = "app_lang"
        const val LOCALE_AR = "ar"
        const val LOCALE_EN = "en"
        /**
         * All three URLs end in a slash, so text appended to them starts a new path segment.
         */
        const val BASE_URL = "https://service.example/api/"
        const val GROUP_URL = "https://service.example/client/group/"
        const val PROFILE_URL = "https://service.example/client/profile/"
        const val REGISTER_LOGIN_TYPE = "register_login_type"
        const val GOOGLE = "google"
        const val TWITTER = "twitter"
        const val FACEBOOK = "facebook"
        const val USER_DATA = "user_data"
        const val PLAYER_Data = "player_data"
        const val PLAYER = "player"
        const val REQUEST_STATUS = "request_status"
        const val MEMBER = "member"
        const val USER_REQUEST = "user_request"
        const val PUBLIC_GROUPS = "public_groups"
        const val MY_GROUPS = "my_groups"
        const val MEMBERSHIP_ADMIN = "admin"
        const val MEMBERSHIP_GROUP_ADMIN = "group_admin"
        /**
         * An ordinary member's membership value is the string "user", not the value of MEMBER.
         */
        const val MEMBERSHIP_MEMBERS = "user"
        const val GROUP_TYPE = "group_type"
        const val GROUP_TYPE_PUBLIC = "public"
        const val GROUP_TYPE_PRIVATE = "private"
        const val GROUP_IMAGE = "group_image"
        const val GROUP_NAME = "group_name"
        const val GROUP_ID = "group_id"
        const val GROUP_PRIVACY = "group_privacy"
        const val GROUP_MEMBERS = "group_members"
        const val FAVORITE_GROUPS = "favorite_groups"
        /**
         * GALLERY_CODE and CAMERA_CODE tell the gallery result apart from the camera result by
         * value.
         */
        const val GALLERY_CODE = 1
        const val CAMERA_CODE = 2
        /**
         * Permission request codes lie 10000 above the picker codes, so 10001 and 10002 are kept
         * apart from 1 and 2.
         */
        const val PERMISSIONS_CAMERA = 10001
        const val PERMISSIONS_GALLERY = 10002
        const val ACTIVE = "active"
        const val PENDING = "pending"
        const val QUESTION = "question"
        const val QUESTIONS = "questions"
        const val GAME_TYPE = "game_type"
        const val GAME_EXPLICATY = "explicaty"
        const val GAME_CONFESSIONAL = "confessional"
        const val RANDOM = "random"
        const val MY_TURN = "my_turn"
        /**
         * A path inside the assets folder, which is the form setDefaultFont passes to
         * Typeface.createFromAsset.
         */
        const val CURRENT_FONT = "fonts/Cairo-Regular.ttf"
        /**
         * Gender is kept as the strings "0" and "1", so it must be compared as text, not as
         * numbers.
         */
        const val MALE = "0"
        const val FEMALE = "1"
        const val YES = "yes"
        const val NO = "no"
        const val ADD_MEMBERS_DIRECT = "add_members_direct"
        const val CREATE = "create"
        const val GROUP = "group"
        const val EDIT = "edit"
        const val ADD_MEMBER = "add_member"
        const val EDIT_GROUP = "edit_group"
        const val LEAVE_GROUP = "leave_group"
        const val DELETE_GROUP = "delete_group"
        const val REQUEST_JOIN = "request_join"
        /**
         * Argument key from which SearchMemebersFragment reads its query.
         */
        const val SEARCH_VALUE = "search_value"
        const val NOTIFICATION_COUNT = "notification_count"
        const val TOKEN = "token"
        const val GROUP_USER_ID = "group_user_id"
        const val OPERATION_TYPE = "operation_type"
        const val GROUP_Questions = "group_questions"
        const val ID = "id"
        const val QUESTION_ID = "question_id"
        const val FROM_USER_ID = "from_user_id"
        const val TO_USER_ID = "to_user_id"
        const val ASKER_ID = "asker_id"
        const val MEMBER_ID = "member_id"
        const val QUESTION_USER_NAME = "question_user_name"
        const val QUESTION_USER_IMAGE = "question_user_image"
        const val QUESTION_DATE = "question_date"
        const val FIREBASE_TOKEN = "firebase_token"
        const val GROUP_REQUESTS = "group_requests"
        const val ANSWERS = "answers"
        const val ASK = "ask"
        const val SCREEN_WIDTH = "screen_width"
        const val MY_PROFILE = "my_profile"
        const val NORMAL = "normal"

    }
}
