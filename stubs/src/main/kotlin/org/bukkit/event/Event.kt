// Stand-in for the Bukkit API, which no registry here serves: only the members KitPlugin calls.
package org.bukkit.event

interface Listener

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler

abstract class Event
