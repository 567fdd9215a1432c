/*
 * Has the single constant GAME, which every GameCore call takes as an argument.
 */
package com.tendcloud.tenddata.game;

/**
 * The module an API call comes from.
 */
public enum ModuleType {
    GAME
}
