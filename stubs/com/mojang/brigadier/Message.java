// Stand-in for Brigadier: a text shown to the user (a tooltip or an error).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
