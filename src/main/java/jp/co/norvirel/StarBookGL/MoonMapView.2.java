package jp.co.norvirel.StarBookGL;

import android.app.Activity;

public class MoonMapView extends Activity 
{
	/**
	 * This defaults to 0 hours. Nothing in this class reads it.
	 */
	public float timeZone = 0.0f;

	/**
	 * The class is non-static and inner, so every instance is tied to an enclosing MoonMapView. It
	 * cannot be created without one.
	 */
	public class LunarFeature {
		/**
		 * Arguments are stored as given, with no range checks. _year must not be null, because its
		 * length() is read. If the constructor throws on a bad id, the whole features initializer
		 * fails with it.
		 */
		public LunarFeature(double _elevation, double _azimuth, double _altitude, double _azimuth2, String _desc, String _name, String _year) {
			// names has a fixed layout: [0] is the Japanese label, [1] is the English label, and
			// [2] is the raw id string. Code that reads names by index depends on this order.
			names = new String[3];
			elevation = _elevation;
			azimuth = _azimuth;
			altitude = _altitude;
			azimuth2 = _azimuth2;
			names[0] = _desc;
			names[1] = _name;
			names[2] = _year;
			// only ids of four or more characters (the landing sites) are kept as a number
			if (_year.length() >= 4) {
				// Integer.parseInt throws NumberFormatException on a non-numeric id, so any id of
				// four or more characters must be all digits. The "1000" to "1005" entries parse
				// to 1000 to 1005.
				year = Integer.parseInt(_year);
			} else {
				// Numeric ids up to "115" and the letter ids "A" to "Y" and "a" to "o" are all
				// shorter than four characters, so they land here. This means year == 0 cannot
				// tell these entries apart; compare names[2] instead.
				year = 0;
			}
		}
		/**
		 * In the table this runs from about -73 to 73, positive for northern features such as
		 * Plato at 51.6. The features array uses this as the first coordinate.
		 */
		public double elevation;
		/**
		 * In the table this stays within -90 to 90, with negative values on one side of the
		 * centre, for example Grimaldi at -68.6 and Mare Smythii at 87.5.
		 */
		public double azimuth;
		/**
		 * The third constructor argument, from 0.6 to 6 in the table. Large features and the
		 * whole-moon entry use the top values, 5 and 6.
		 */
		public double altitude;
		/**
		 * The fourth constructor argument, from 0 to 6 in the table. Maria mostly use 1 to 3, and
		 * most craters use 0.5.
		 */
		public double azimuth2;

		public String[] names;
		/**
		 * The constructor never sets this field, so it stays null unless assigned elsewhere.
		 */
		public String description;
		/**
		 * This is 0 for every entry except those whose id has at least four characters.
		 */
		public int year;
	}

	/**
	 * Index 0 is the whole-moon entry at coordinates 0,0, with the largest third and fourth values
	 * (5 and 6). The craters that follow carry numeric ids "1" to "115". After them come the
	 * letter ids: the uppercase ones are maria, lakes, bays and marshes, and the lowercase ones
	 * are mountains, scarps and valleys. The last six entries are the landing sites "1000" to
	 * "1005". Array position does not always match the id. For example, index 92 holds Lamarck
	 * "93" and index 93 holds Mersenius "92", so look up an entry by names[2] rather than by
	 * parsing the id as an index.
	 */
	public LunarFeature[] features = {
			new LunarFeature(0, 0, 0, 6, "月中心(全体)", "Moon Map", "0"),
			new LunarFeature(9.7, -20, 5, 0.5, "コペルニクス", "Copernicus", "1"),
			new LunarFeature(-43.3, -11.2, 5, 0.5, "ティコ", "Tycho", "2"),
			new LunarFeature(14.5, -11.2, 1.2, 0.5, "エラトステネス", "Eratosthenes", "3"),
			new LunarFeature(10.5, -13.7, 1.2, 0.5, "スタディウス", "Stadius", "4"),
			new LunarFeature(51.6, -9.3, 2, 0.5, "プラトー", "Plato", "5"),
			new LunarFeature(-58.4, -14.4, 2, 0.5, "クラヴィウス", "Clavius", "6"),
			new LunarFeature(-9.2, -1.8, 1.5, 0.5, "プトレマイオス", "Ptolemaeus", "7"),
			new LunarFeature(-13.4, -2.8, 1, 0.5, "アルフォンズス", "Alphonsus", "8"),
			new LunarFeature(-18.2, -1.9, 1, 0.5, "アルザッケル", "Arzachel", "9"),
			new LunarFeature(23.7, -47.4, 1.2, 0.5, "アリスタルコス", "Aristarchus", "10"),
			new LunarFeature(29.7, -4, 1.2, 0.5, "アルキメデス", "Archimedes", "11"),
			new LunarFeature(50.2, 17.4, 1.2, 0.5, "アリストテレス", "Aristoteles", "12"),
			new LunarFeature(31.8, 29.9, 1.2, 0.5, "ポシドニウス", "Posidonius", "13"),
			new LunarFeature(27.7, 55.5, 1.2, 0.5, "クレオメデス", "Cleomedes", "14"),
			new LunarFeature(-8.9, 60.9, 1.5, 0.5, "ラングレヌス", "Langrenus", "15"),
			new LunarFeature(-16.3, 61.8, 1.5, 0.5, "フェンデリヌス", "Vendelinus", "16"),
			new LunarFeature(-25.3, 60.4, 1.2, 0.5, "ペタビウス", "Petavius", "17"),
			new LunarFeature(-36.3, 60.4, 1.2, 0.5, "フルネリウス", "Furnerius", "18"),
			new LunarFeature(-11.4, 26.4, 1, 0.5, "テオフィルス", "Theophilus", "19"),
			new LunarFeature(-13.2, 24, 1, 0.5, "キリルス", "Cyrillus", "20"),
			new LunarFeature(-18, 23.6, 1.2, 0.5, "カタリナ", "Catharina", "21"),
			new LunarFeature(-29.3, 32.3, 1.2, 0.5, "ビッコロミニ", "Piccolomini", "22"),
			new LunarFeature(-41.8, 14, 1.2, 0.5, "マウロリクス", "Maurolycus", "23"),
			new LunarFeature(-41.1, 6, 1.5, 0.5, "シュテフラー", "Stöffler", "24"),
			new LunarFeature(-42.4, 8.7, 1, 0.5, "ファラデー", "Faraday", "25"),
			new LunarFeature(-44.4, -50.6, 1.5, 0.5, "シッカード", "Schickard", "26"),
			new LunarFeature(-17.5, -39.9, 1.5, 0.5, "ガッサンティ", "Gassendi", "27"),
			new LunarFeature(-5.2, -68.6, 1.5, 0.5, "グリマルディ", "Grimaldi", "28"),
			new LunarFeature(8.1, -38, 1.5, 0.5, "ケプラー", "Kepler", "29"),
			new LunarFeature(-20.7, -22.2, 1.5, 0.5, "ブリアルドス", "Bullialdus", "30"),
			new LunarFeature(-8.6, 41.2, 1.5, 0.5, "グーテンベルク", "Gutenberg", "31"),
			new LunarFeature(25.4, 36.4, 1.5, 0.5, "レーマー(レーメル)", "Römer", "32"),
			new LunarFeature(40.2, 4.6, 1, 0.5, "カッシーニ", "Cassini", "33"),
			new LunarFeature(33.9, 1.2, 1, 0.5, "アリスティルス", "Aristillus", "34"),
			new LunarFeature(30.7, 1.5, 0.8, 0.5, "アウトリュコス", "Autolycus", "35"),
			new LunarFeature(26.7, -13.1, 0.8, 0.5, "ティモカリス", "Timocharis", "36"),
			new LunarFeature(25.8, -21, 0.8, 0.5, "ラムベルト", "Lambert", "37"),
			new LunarFeature(3.3, -22.8, 1, 0.5, "ラインホルト", "Reinhold", "38"),
			new LunarFeature(-0.3, -26.6, 1, 0.5, "ランズベルグ", "Lansberg", "39"),
			new LunarFeature(1, -15.2, 0.8, 0.5, "ガンバール", "Gambart", "40"),
			new LunarFeature(-6.1, -17, 1, 0.5, "フラマウロ", "Fra Mauro", "41"),
			new LunarFeature(-7.9, -15.8, 0.6, 0.5, "パリー", "Parry", "42"),
			new LunarFeature(-11.5, -14.1, 0.6, 0.5, "ゲーリッケ", "Guericke", "43"),
			new LunarFeature(-3.4, -3.7, 1, 0.5, "フラマリオン", "Flammarion", "44"),
			new LunarFeature(-11.2, 4.1, 1, 0.5, "アルバテグニウス", "Albategnius", "45"),
			new LunarFeature(9.8, 11.1, 0.6, 0.5, "ボスコヴィッチ", "Boscovich", "46"),
			new LunarFeature(9, 15.4, 1, 0.5, "ユリウスカエサル", "Julius Caesar", "47"),
			new LunarFeature(14.5, 9.1, 0.8, 0.5, "マニリウス", "Manilius", "48"),
			new LunarFeature(15.4, 23.7, 0.8, 0.5, "プリニウス", "Plinius", "49"),
			new LunarFeature(44.3, 16.3, 1, 0.5, "エウドクソス", "Eudoxus", "50"),
			new LunarFeature(45, 26.2, 0.6, 0.5, "ブルグ", "Burg", "51"),
			new LunarFeature(59.1, 52.3, 0.8, 0.5, "デラルー", "De La Rue", "52"),
			new LunarFeature(53.9, 57.0, 1, 0.5, "エンディミオン", "Endymion", "53"),
			new LunarFeature(46.7, 35.8, 0.6, 0.5, "ヘラクレス", "Hercules", "54"),
			new LunarFeature(46.7, 40.4, 0.8, 0.5, "アトラス", "Atlas", "55"),
			new LunarFeature(39.2, 60.5, 0.8, 0.5, "メッサラ", "Messala", "56"),
			new LunarFeature(34.5, 56.7, 0.6, 0.5, "ゲミヌス", "Geminus", "57"),
			new LunarFeature(35.7, 79.0, 0.6, 0.5, "ガウス", "Gauss", "58"),
			new LunarFeature(21.3, 46.0, 0.8, 0.5, "マクロビウス", "Macrobius", "59"),
			new LunarFeature(5.6, 46.5, 0.8, 0.5, "タルンティウス", "Taruntius", "60"),
			new LunarFeature(-10, 45, 0.8, 0.5, "ゴクレニウス", "Goclenius", "61"),
			new LunarFeature(-15.1, 45.8, 0.6, 0.5, "コロンボ", "Colombo", "62"),
			new LunarFeature(-20.9, 44, 0.8, 0.5, "サントベック", "Santbech", "63"),
			new LunarFeature(-21.2, 33, 1, 0.5, "フラカストリウス", "Fracastorius", "64"),
			new LunarFeature(-29.3, 55.7, 0.6, 0.5, "スネリウス", "Snellius", "65"),
			new LunarFeature(-32.5, 54.2, 0.6, 0.5, "ステヴィヌス", "Stevinus", "66"),
			new LunarFeature(-32, 22.1, 0.6, 0.5, "サグト", "Zagut", "67"),
			new LunarFeature(-34.7, 23.6, 0.6, 0.5, "ラビレヴィ", "Rabbi Levi", "68"),
			new LunarFeature(-40.3, 41.3, 0.6, 0.5, "メティウス", "Metius", "69"),
			new LunarFeature(-42.9, 39.5, 0.6, 0.5, "ファブリキウス", "Fabricius", "70"),
			new LunarFeature(-53.3, 33.3, 0.6, 0.5, "ヴラーク", "Vlacq", "71"),
			new LunarFeature(-50.4, 27.1, 0.6, 0.5, "ピティスクス", "Pitiscus", "72"),
			new LunarFeature(-25.5, -1.9, 1, 0.5, "プールバッハ", "Purbach", "73"),
			new LunarFeature(-28.4, -1, 0.8, 0.5, "レギオモンタヌス", "Regiomontanus", "74"),
			new LunarFeature(-33, 0.7, 0.8, 0.5, "ワルター", "Walther", "75"),
			new LunarFeature(-67.7, 26.8, 0.6, 0.5, "マンチヌス", "Manzinus", "76"),
			new LunarFeature(-67.2, 4.4, 0.6, 0.5, "クルチウス", "Curtius", "77"),
			new LunarFeature(-50, -6.2, 0.8, 0.5, "マギヌス", "Maginus", "78"),
			new LunarFeature(-70.6, -5.5, 0.6, 0.5, "モレトス", "Moretus", "79"),
			new LunarFeature(-63.6, -21.5, 0.6, 0.5, "ブランカヌス", "Blancanus", "80"),
			new LunarFeature(-29.9, -13.5, 1, 0.5, "ピタトス", "Pitatus", "81"),
			new LunarFeature(-43.1, -20.8, 0.6, 0.5, "ウィルヘルム", "Wilhelm", "82"),
			new LunarFeature(-49.5, -21.7, 0.8, 0.5, "ロンゴモンタヌス", "Longomontanus", "83"),
			new LunarFeature(-60.5, -27.8, 0.6, 0.5, "シャイナー", "Scheiner", "84"),
			new LunarFeature(-28, -27.8, 0.6, 0.5, "カンパヌス", "Campanus", "85"),
			new LunarFeature(-29.3, -26.1, 0.6, 0.5, "メルカトル", "Mercator", "86"),
			new LunarFeature(-34.1, -26.7, 0.8, 0.5, "カプアヌス", "Capuanus", "87"),
			new LunarFeature(-41.3, -31.5, 0.6, 0.5, "ハインツェル", "Hainzel", "88"),
			new LunarFeature(-43.7, -33, 0.8, 0.5, "ミー", "Mee", "89"),
			new LunarFeature(-51.8, -38, 0.6, 0.5, "シラー", "Schiller", "90"),
			new LunarFeature(-32.3, -72.8, 0.8, 0.5, "ラグランジュ", "Lagrange", "91"),
			new LunarFeature(-22.9, -69.8, 0.8, 0.5, "ラマルク", "Lamarck", "93"),
			new LunarFeature(-21.5, -49.2, 1, 0.5, "メルセニウス", "Mersenius", "92"),
			new LunarFeature(-20.2, -69.5, 0.8, 0.5, "ダーウィン", "Darwin", "94"),
			new LunarFeature(-22.9, -79.6, 0.6, 0.5, "クラスノフ", "Krasnov", "95"),
			new LunarFeature(-16.7, -66.8, 0.6, 0.5, "クルーガー", "Cruger", "96"),
			new LunarFeature(-13.8, -50.1, 0.6, 0.5, "ビリー", "Billy", "97"),
			new LunarFeature(-3.3, -74.6, 1, 0.5, "リッチオリ", "Riccioli", "98"),
			new LunarFeature(2.2, -67.6, 0.8, 0.5, "ヘヴェリウス", "Hevelius", "99"),
			new LunarFeature(2, -76.5, 0.8, 0.5, "ヘディン", "Hedin", "100"),
			new LunarFeature(11.9, -50.8, 0.6, 0.5, "マリウス", "Marius", "101"),
			new LunarFeature(13.2, -72.4, 0.6, 0.5, "カルダヌス", "Cardanus", "102"),
			new LunarFeature(16.6, -72.6, 0.6, 0.5, "クラフト", "Krafft", "103"),
			new LunarFeature(21, -66.6, 0.6, 0.5, "セレウコス", "Seleucus", "104"),
			new LunarFeature(21.3, -72.2, 0.6, 0.5, "エディントン", "Eddington", "105"),
			new LunarFeature(22.4, -77.1, 1, 0.5, "ストルーヴェ", "Struve", "106"),
			new LunarFeature(26.5, -75.4, 0.8, 0.5, "ラッセル", "Russell", "107"),
			new LunarFeature(26.5, -69.1, 0.6, 0.5, "ブリッグス", "Briggs", "108"),
			new LunarFeature(41.6, -43.4, 0.8, 0.5, "メーラン", "Mairan", "109"),
			new LunarFeature(45.7, -40.2, 0.6, 0.5, "シャープ", "Sharp", "110"),
			new LunarFeature(52.6, -43.4, 0.6, 0.5, "ハルパルス", "Harpalus", "111"),
			new LunarFeature(63.5, -63, 1, 0.5, "ピタゴラス", "Pythagoras", "112"),
			new LunarFeature(72.1, -32.4, 1, 0.5, "フィロラウス", "Philolaus", "113"),
			new LunarFeature(73, -3.8, 1, 0.5, "ゴルトシュミット", "Goldschmidt", "114"),
			new LunarFeature(65.3, 4.5, 1, 0.5, "W.ボンド", "W.Bond", "115"),
			
			new LunarFeature(58, 0, 5, 2, "氷の海", "Mare Frigoris", "A"),
			new LunarFeature(32.8, -15.6, 5, 2, "雨の海", "Mare Imbrium", "B"),
			new LunarFeature(28, 17.5, 5, 2, "晴れの海", "Mare Serenitatis", "C"),
			new LunarFeature(8.5, 31.4, 5, 2, "静かの海", "Mare Tranquillitatis", "D"),
			new LunarFeature(17, 59.1, 5, 1, "危機の海", "Mare Crisium", "E"),
			new LunarFeature(18.4, -57.4, 5, 3, "嵐の大洋", "Oceanus Procellarum", "F"),
			new LunarFeature(13.3, 3.6, 1.5, 1, "蒸気の海", "Mare Vaporum", "G"),
			new LunarFeature(-7.8, 51.3, 5, 2, "豊かの海", "Mare Fecunditatis", "H"),
			new LunarFeature(-24.4, -38.6, 5, 2, "湿りの海", "Mare Humorum", "I"),
			new LunarFeature(-21.3, -16.6, 5, 1, "雲の海", "Mare Nubium", "J"),
			new LunarFeature(-15.2, 35.5, 2.5, 1, "神酒の海", "Mare Nectaris", "K"),
			new LunarFeature(56.8, 81.5, 2, 1, "フンボルト海", "Mare Humboldtianum", "L"),
			new LunarFeature(1.3, 87.5, 2, 1, "スミス海", "Mare Smythii", "M"),
			new LunarFeature(-19.4, -90, 2, 1, "東の海", "Mare Orientale", "N"),
			new LunarFeature(-38.9, 90, 2, 1, "南の海", "Mare Australe", "O"),
			new LunarFeature(45.2, 24.5, 1.5, 1, "死の湖", "Lacus Mortis", "P"),
			new LunarFeature(38, 29.2, 1.5, 1, "夢の湖", "Lacus Somniorum", "Q"),
			new LunarFeature(45.9, 58.4, 1.5, 1, "時の湖", "Lacus Temporis", "R"),
			new LunarFeature(44.1, -31.5, 2, 1, "虹の入江", "Sinus Iridum", "S"),
			new LunarFeature(54, -56.6, 1.5, 1, "露の入江", "Sinus Roris", "T"),
			new LunarFeature(10.9, -8.8, 1.5, 1, "熱の入江", "Sinus Aestuum", "U"),
			new LunarFeature(0, 0, 5, 1, "中央の入江", "Sinus Medii", "V"),
			new LunarFeature(18.1, 39.1, 1.5, 1, "愛の入江", "Sinus Amoris", "W"),
			new LunarFeature(-32, -28.2, 1.5, 1, "病の沼", "Palus Epidemiarum", "X"),
			new LunarFeature(26.5, 0.4, 1.5, 1, "腐敗の沼", "Palus Putredinis", "Y"),
			new LunarFeature(46.4, -0.8, 1, 0.5, "アルプス山脈", "Montes Alpes", "a"),
			new LunarFeature(18.9, -3.7, 5, 1, "アペニン山脈", "Montes Apenninus", "b"),
			new LunarFeature(14.5, -24.4, 1, 0.5, "カルパティア山脈", "Montes Carpatus", "c"),
			new LunarFeature(-15.6, 41.2, 1, 0.5, "ピレネー山脈", "Montes Pyrenaeus", "d"),
			new LunarFeature(47.1, -38, 1, 0.5, "ジュラ山脈", "Montes Jura", "e"),
			new LunarFeature(38.4, 10, 1, 0.5, "コーカサス山脈", "Montes Caucasus", "f"),
			new LunarFeature(19.9, 9.2, 1, 0.5, "ヘームス山脈", "Montes Haemus", "g"),
			new LunarFeature(28.4, 41.1, 1, 0.5, "タウルス山脈", "Montes Taurus", "h"),
			new LunarFeature(-22.1, -7.8, 0.85, 0.5, "直線崖", "Rupes Recta", "i"),
			new LunarFeature(-24.3, 22.6, 0.85, 0.5, "アルタイ断崖", "Rupes Altai", "j"),
			new LunarFeature(-42.5, 51.5, 0.85, 0.5, "レイタ谷", "Vallis Rheita", "k"),
			new LunarFeature(6.5, 12.4, 0.85, 0.5, "アリアデウス谷", "Rima Ariadaeus", "l"),
			new LunarFeature(7.4, 7.8, 0.85, 0.5, "ヒギヌス谷", "Rima Hyginus", "m"),
			new LunarFeature(26.2, -50.8, 0.85, 0.5, "シュレーター谷(流域)", "Vallis Schroteri", "n"),
			new LunarFeature(46.7, -50.5, 0.85, 0.5, "シャープ谷", "Rima Sharp ", "o"),
			new LunarFeature(0.67, 23.4, 5, 2, "アポロ11号", "Apollo 11", "1000"),
			new LunarFeature(-3.01, -23.4, 5, 2, "アポロ12号", "Apollo 12", "1001"),
			new LunarFeature(-3.64, -17.5, 5, 2, "アポロ14号", "Apollo 14", "1002"),
			new LunarFeature(26.1, 3.63, 5, 2, "アポロ15号", "Apollo 15", "1003"),
			new LunarFeature(-8.97, 15.5, 5, 2, "アポロ16号", "Apollo 16", "1004"),
			new LunarFeature(20.2, 30.8, 5, 2, "アポロ17号","Apollo 17","1005"),

	};
}
