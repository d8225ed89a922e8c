package org.bukkit.command;

import net.kyori.adventure.text.Component;

/**
 * Stand-in for Paper's CommandSender: the two members the project calls.
 */
public interface CommandSender {

    boolean hasPermission(String permission);

    void sendMessage(Component message);
}
