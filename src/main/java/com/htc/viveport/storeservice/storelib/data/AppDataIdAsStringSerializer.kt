/*
 * Maps AppDataId to one string for kotlinx.serialization, using toString on write and toAppDataId
 * on read.
 */
package com.htc.viveport.storeservice.storelib.data

import com.htc.viveport.storeservice.storelib.data.AppDataId.Companion.toAppDataId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object AppDataIdAsStringSerializer: KSerializer<AppDataId> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("AppDataId", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: AppDataId) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): AppDataId {
        val rawStringWithAppId = decoder.decodeString()
        // Parsing splits at the first '&' only, so "a&b&c" gives appId "a" and package "b&c";
        // input without '&' logs a warning and uses the whole string for both.
        return rawStringWithAppId.toAppDataId()
    }
}
