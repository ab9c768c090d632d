package renrevik.image.basic;

public final class R {
	private R() {}

	public static final class font {
		private font() {}
		public static int cuqianjianti=0x7f080001;
		public static int cuyuanjianti=0x7f080002;
		public static int fangzhengcuhuoyi=0x7f080003;
		public static int feifanjianti=0x7f080004;
		public static int fzshjt=0x7f080008;
		public static int fzsjt=0x7f080009;
		public static int fzskjt=0x7f08000a;
		public static int fzxbsjt=0x7f08000b;
		public static int fzxs=0x7f08000c;
		public static int hupojianti=0x7f08000d;
		public static int jiangnanqingren=0x7f08000e;
		public static int jianzhijianti=0x7f08000f;
		public static int katongjianti=0x7f080011;
	}

	public static final class raw {
		private raw() {}
		public static int permission_file_anime=0x7f0d0001;
	}

	public static final class string {
		private string() {}
		public static int activities=0x7f0e001b;
		public static int app_image_title=0x7f0e0090;
		public static int app_image_multiple_picker_pick=0x7f0e0091;
		public static int app_image_clear_select=0x7f0e0092;
		public static int emotions=0x7f0e002c;
		public static int food_and_drink=0x7f0e002d;
		public static int nature_and_animals=0x7f0e0077;
		public static int objects=0x7f0e007a;
		public static int symbols=0x7f0e0086;
		public static int travels_and_places=0x7f0e008b;
	}
}
