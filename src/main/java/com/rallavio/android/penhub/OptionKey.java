/*
 * Keys for AppPreferences.setOption, which stores GUILD_REMOVER under guide_remover.
 */
package com.rallavio.android.penhub;

public enum OptionKey
{
	GUILD_REMOVER;
}
