/*
 * Serializable data class of three integers, usable with Java object serialization.
 */
package com.galrovex.woairead.entity

import java.io.Serializable

data class MessageNumBean(var countN: Int, var countQ: Int, var display: Int) : Serializable
