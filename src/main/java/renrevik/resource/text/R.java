package renrevik.resource.text;

public final class R {
	private R() {}

	public static final class font {
		private font() {}
		public static int bylt=0x7f080000;
		public static int fnt=0x7f080005;
		public static int fzhtft=0x7f080006;
		public static int fzklt=0x7f080007;
		public static int jmt=0x7f080010;
		public static int lsftjt=0x7f080012;
		public static int mbzkjt=0x7f080013;
		public static int mqyyt=0x7f080014;
		public static int rjcht=0x7f080015;
		public static int ttmbzt=0x7f080016;
	}
}
