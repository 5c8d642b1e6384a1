/*
 * Server settings: an upgrade description for the Android client, one-pass login settings, and
 * four URL strings for feedback, subject requests, cash rewards and account deletion.
 */
package com.melrivik.android.model.api;

import com.melrivik.android.model.OnePassLogin;
import com.melrivik.android.model.VersionUpgrade;

public class ServerConfig {
    public VersionUpgrade android_client;
    public OnePassLogin onepass_login_v2;
    public String feedback_inbox_url;
    public String subject_request_url;
    public String cash_rewards_url;
    public String delete_account_url;
}
