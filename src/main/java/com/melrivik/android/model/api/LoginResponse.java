/*
 * Result of a login: the user, a user JWT, a database name with its own JWT, a public database
 * JWT, and a context with two ids. UserExtData holds profile and progress data such as nickname,
 * avatar, chosen subject, category map, guide flags and migration task sets. UpdateUserInfoBody
 * sends that same type back as ext_data.
 */
package com.melrivik.android.model.api;

import androidx.collection.ArraySet;

import com.melrivik.android.model.user.AvatarModel;
import com.melrivik.android.model.user.UserInfo;

import java.util.List;
import java.util.Map;

public class LoginResponse {

    public static class UserExtData {
        public String nick_name;
        public AvatarModel avatar;
        public String select_subject_id;
        public String learned_room_id;
        public Map<String, List<String>> categoryMap;
        public boolean finish_novice_guide = false;
        public boolean unlock_multi_mode = false;
        /**
         * novice_guide and completedMigrateTask start as empty ArraySets, so each holds every
         * string at most once and is non-null on a new instance.
         */
        public ArraySet<String> novice_guide = new ArraySet<>();
        public String joinCampUrl;
        public boolean finishQuestionnaire = false;
        public ArraySet<String> completedMigrateTask = new ArraySet<>();
    }

    public static class UserContext {
        public String tencent_secret_id;
        public String tencent_appid;
    }

    /**
     * Adds no members of its own to UserInfo.
     */
    public static class User extends UserInfo {
    }

    public User user;

    public String user_jwt_auth;
    public String database_name;
    public String database_jwt_auth;
    public UserContext context;
    public String public_database_jwt_auth;
}
