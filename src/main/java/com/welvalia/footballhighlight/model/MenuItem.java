package com.welvalia.footballhighlight.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One menu entry: its label, its icon, the fragment class it opens with that fragment's args, and
 * the fragment once it has been created.
 */
public class MenuItem {

	private int _labelID;
	private int _drawableId;
	private Class _class;
	private Bundle _args;
	private Fragment _fragment;

	public MenuItem(int labelID, int drawableId, Class cl, Bundle args) {
		_labelID = labelID;
		_drawableId = drawableId;
		_class = cl;
		_args = args;
	}

	public int get_labelID() {
		return _labelID;
	}

	public int get_drawableId() {
		return _drawableId;
	}

	public Class get_class() {
		return _class;
	}

	public Bundle get_args() {
		return _args;
	}

	public Fragment get_fragment() {
		return _fragment;
	}

	public void set_fragment(Fragment fragment) {
		_fragment = fragment;
	}
}
