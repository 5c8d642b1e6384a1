/*
 * Captures the generic type List<AvatarModel> as a Gson TypeToken, so a JSON array can be
 * deserialized into avatar models, and holds the UserManager it was built for.
 */
package com.melrivik.android.manager;

import com.google.gson.reflect.TypeToken;
import com.melrivik.android.model.user.AvatarModel;

import java.util.List;

class AvatarListToken extends TypeToken<List<AvatarModel>> {
    final UserManager userManager;

    AvatarListToken(final UserManager userManager) {
        super();
        this.userManager = userManager;
    }
}
