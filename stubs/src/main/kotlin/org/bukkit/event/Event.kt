// Stand-in for the Bukkit API: only what KitPlugin calls.
package org.bukkit.event

interface Listener

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler

abstract class Event
