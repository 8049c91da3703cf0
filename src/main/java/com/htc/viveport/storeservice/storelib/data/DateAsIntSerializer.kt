/*
 * Maps java.util.Date to and from an integer timestamp for kotlinx.serialization, declared as a
 * primitive INT so formats write a bare number.
 */
package com.htc.viveport.storeservice.storelib.data

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Stores a Date as whole seconds since the epoch in an Int
object DateAsIntSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Date", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: Date) {
        // Integer division drops milliseconds, so 1500 ms encodes as 1 and decodes back as 1000
        // ms.
        encoder.encodeInt((value.time / 1000).toInt())
    }

    override fun deserialize(decoder: Decoder): Date {
        val timeStamp = decoder.decodeInt()
            .toLong()
        return Date(timeStamp * 1000)
    }
}
