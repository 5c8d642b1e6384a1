package com.melrivik.android.manager;

import com.google.gson.reflect.TypeToken;
import com.melrivik.android.model.user.AvatarModel;

import java.util.List;

/**
 * A Type template for converting between collections of AvatarModel and json string
 *
 */
class AvatarListTypeToken2 extends TypeToken<List<AvatarModel>> {

    final UserManager owner;

    AvatarListTypeToken2(UserManager owner) {
        super();
        this.owner = owner;
    }
}
