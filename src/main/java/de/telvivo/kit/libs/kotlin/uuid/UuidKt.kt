@file:JvmName("UuidKt")
@file:JvmMultifileClass

package de.telvivo.kit.libs.kotlin.uuid
