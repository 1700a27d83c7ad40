package net.brasarel.brasarel;

public final class Manifest extends Object {
	public static final class permission extends Object {
		public static final String C2D_MESSAGE = "net.brasarel.brasarel.permission.C2D_MESSAGE";
	}
}
