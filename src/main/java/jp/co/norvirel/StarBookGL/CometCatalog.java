/*
 * Holds a list of comet orbital elements and turns calendar dates into a day count for their
 * perihelion times. loadComets rebuilds the list with three fixed entries and empties the extras
 * list. Each entry is an inner CometElements, so it can only be created through a catalog
 * instance. Its constructor calls that instance's toJulianDay to turn year, month and fractional
 * day into perihelionJd. Angles are stored in radians and the other values as given.
 */
package jp.co.norvirel.StarBookGL;

import java.util.ArrayList;
import java.util.List;

public abstract class CometCatalog {
    public List comets = new ArrayList();
    public List extras = new ArrayList();
    public String source = "";
    /**
     * January and February count as months 13 and 14 of the previous year, so the month term grows
     * steadily through the year. For 2013, 3, 0 the trace is 735248 + 5 - 20 + 30 - 678912 + 0 =
     * 56351. Each (int) cast truncates, and the int sum is widened to long.
     */
    public long toJulianDay(int yyyy, int mm, int dd) {
        int y = yyyy;
        int m = mm;
        int d = dd;
        if (m <= 2) {
            y--;
            m += 12;
        }
        return (int)(365.25 * y) + y / 400 - y / 100 + (int)(30.59 * (m - 2)) - 678912 + d;
    }
    public void loadComets() {
        // Clearing first means a repeated call replaces the three entries instead of appending
        // duplicates.
        if (comets.size() > 0) {
            comets.clear();
        }
        comets.add(new CometElements(
                2013, 11, 28.76106, // Tp = 近日点通過日、世界時
                345.53604, // Omega = 近日点引数
                295.69508, // w = 升交点黄径
                62.11073, // i = 軌道傾斜角
                1.000005, // e = 離心率
                0.0124713, // a = 近日点距離AU（長軸半径に代えて）
                "", // 別名
                "ISON", // コメント(不明の場合は空白でもよい)
                "", // 特記事項
                "2013/12/05 06:00", // 表示開始日
                "2013/12/05 06:00"  // 表示終了日
        ));
        comets.add(new CometElements(
                2013, 3, 10.17001, // Tp = 近日点通過日、世界時
                333.65189, // Omega = 近日点引数
                65.66585, // w = 升交点黄径
                84.20751, // i = 軌道傾斜角
                1.0000309, // e = 離心率
                0.3015424, // a = 近日点距離AU（長軸半径に代えて）
                "", // 別名
                "PANSTARRS", // コメント(不明の場合は空白でもよい)
                "", // 特記事項
                "2013/04/01 04:40", // 表示開始日
                "2013/04/01 04:40"  // 表示終了日
        ));
        comets.add(new CometElements(
                2013, 3, 24.51384, // Tp = 近日点通過日、世界時
                304.98762, // Omega = 近日点引数
                332.71464, // w = 升交点黄径
                82.60785, // i = 軌道傾斜角
                0.9985325, // e = 離心率
                0.7312434, // a = 近日点距離AU（長軸半径に代えて）
                "", // 別名
                "LEMMON", // コメント(不明の場合は空白でもよい)
                "", // 特記事項
                "2013/05/01 04:10", // 表示開始日
                "2013/05/01 04:10"  // 表示終了日
        ));
        if (extras.size() > 0) {
            extras.clear();
        }
    }
    public class CometElements implements Cloneable {
        public double perihelionJd;     // 近日点通過ユリウス日
        public double node;             // 近日点引数(ω)
        public double argPerihelion;    // 升交点黄径(ω)
        public double inclination;      // 軌道傾斜角
        public double eccentricity;     // 離心率
        public double perihelionDist;   // 近日点距離（長軸半径のかわり）
        public String alias;			   // 別名
        public String name;			   // コメント(不明の場合は空白)
        public String remark;		   // 特記事項
        public String startDate;		   // 表示開始日
        public String endDate;		   // 表示終了日
        public CometElements(
                int yyyy, int mm, double dd,
                double omega, double perihelion, double incli,
                double eccent, double pdist, String aka,
                String cometName, String xtra, String startYMD, String endYMD) {
            // Passing day 0 and then adding dd keeps the fraction of the day, which the int
            // parameter cannot carry. For 2013, 11, 28.76106 the result is November's day-zero
            // count plus 28.76106.
            perihelionJd  = CometCatalog.this.toJulianDay(yyyy, mm, 0)
                    + dd;
            // Converts degrees to radians, so 90 becomes π/2; the three angle fields are always
            // held in radians.
            node  = omega * Math.PI / 180.0;
            argPerihelion = perihelion * Math.PI / 180.0;
            inclination = incli * Math.PI / 180.0;
            eccentricity = eccent;
            perihelionDist = pdist;
            alias = aka;
            name = cometName;
            remark = xtra;
            startDate = startYMD;
            endDate = endYMD;
        }
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError(e.toString());
            }
        }
    }
}
