/*
 * Holds a row's top-up button so recycled rows skip the lookup.
 */
package uk.co.torvidex.www.account;

import android.widget.Button;

/**
 * Simple data for list view "rows".
 */
class ListContent
{
	Button button;
}
