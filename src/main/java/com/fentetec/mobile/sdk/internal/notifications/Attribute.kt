/*
 * Lets code name JsonAttribute as Attribute.
 */
package com.fentetec.mobile.sdk.internal.notifications

typealias Attribute<T> = JsonAttribute<T>
