/*
 * Plain mutable holder; both fields stay null until something assigns them.
 */
package com.jalrilio.ringtones

/**
 * One entry of assets/ringtone.json: id names the raw clip, name is shown in the list.
 */
class RingtoneModel {
    var id: String? = null
    var name: String? = null
}
