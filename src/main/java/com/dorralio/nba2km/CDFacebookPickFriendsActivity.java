/*
 * Keeps a static reference to CDFacebookGlue, which CDFacebookGlue.onCreate sets by passing
 * itself.
 */
package com.dorralio.nba2km;

import b.j.a.d_2;

public class CDFacebookPickFriendsActivity extends b.j.a.d_2
{
	
	private static String mTitleText;
	private static CDFacebookGlue mFacebookGlue = null;

	public static void setFacebookGlue(CDFacebookGlue facebookGlue)
	{
		mFacebookGlue = facebookGlue;
	}
}
