package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stands in for the Bukkit API: marks a method of a Listener that receives an event. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {

	/**
	 * Required here; Bukkit defaults these to NORMAL and false.
	 */
	EventPriority priority();

	/** The handler is passed over when the event is already cancelled. */
	boolean ignoreCancelled();
}
