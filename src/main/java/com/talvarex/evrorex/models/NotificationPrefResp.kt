/*
 * Pairs a status string with three mutable lists of NotificationPref, one for each channel.
 */
package com.talvarex.evrorex.models

data class NotificationPrefResp(
    var status: String,
    var notificationSettings: ArrayList<NotificationPref>,
    var smsPreferenses: ArrayList<NotificationPref>,
    var whatsappPreferenses: ArrayList<NotificationPref>,
)
