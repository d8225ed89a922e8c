package org.bukkit.command;

/**
 * Stand-in for Bukkit's Command; the project only hands it on.
 */
public abstract class Command {}
