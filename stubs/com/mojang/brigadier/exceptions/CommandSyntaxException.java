// Stand-in for brigadier's CommandSyntaxException.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Built from a plain string, without exception type or cursor.
     */
    public CommandSyntaxException(String message) { super(message, null, false, false); }
}
