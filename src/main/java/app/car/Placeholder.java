/*
 * Empty final class that declares no fields or methods.
 */
package app.car;

public final class Placeholder {}
