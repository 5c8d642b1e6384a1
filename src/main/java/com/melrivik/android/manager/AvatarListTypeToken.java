/*
 * Captures the generic type List<AvatarModel> at runtime so Gson can deserialize avatar lists.
 */
package com.melrivik.android.manager;

import com.google.gson.reflect.TypeToken;
import com.melrivik.android.model.user.AvatarModel;

import java.util.List;

class AvatarListTypeToken extends TypeToken<List<AvatarModel>> {

    AvatarListTypeToken() {
    }

}
