/*
 * BaseFragment subclass that adds no members of its own.
 */
package com.calvotec.shzw.fragment;

public class TabsFragment extends BaseFragment {
}
