/*
 * One string setting per row, unique by keyString.
 */
package com.telrinor.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class SettingValue{
    @PrimaryKey
    var keyString = ""
    var valueString = ""

}
