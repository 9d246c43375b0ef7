/*
 * Holds a managed object's JSR-77 statistics keyed by name and implements Stats over that map. The
 * constructor's array seeds the map and addStats merges another Stats in. The nested
 * CountStatisticImpl is a fixed count stamped with the time it was built. Both classes are
 * Serializable.
 */
package oracle.oc4j.admin.management.shared.statistic;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;

/**
 * JSR-77 statistics of a managed object, by name.
 */
public class StatsImpl implements Stats, Serializable {

    /**
     * LinkedHashMap keeps insertion order, so names and statistics are listed in the order first
     * put; a replaced name keeps its first position.
     */
    private Map statistics_ = new LinkedHashMap();

    /**
     * A duplicate name in the array keeps only its last Statistic; an empty array gives empty
     * stats, a null one throws NullPointerException.
     */
    public StatsImpl(Statistic[] statistics) {
        for (int i = 0; i < statistics.length; i++) {
            statistics_.put(statistics[i].getName(), statistics[i]);
        }
    }

    /**
     * Merges the other's statistics into these; one of the same name replaces the present one.
     */
    public void addStats(Stats stats) {
        Statistic[] others = stats.getStatistics();
        for (int i = 0; i < others.length; i++) {
            statistics_.put(others[i].getName(), others[i]);
        }
    }

    public Statistic getStatistic(String name) {
        // Returns null for an unknown name.
        return (Statistic) statistics_.get(name);
    }

    public String[] getStatisticNames() {
        // An array sized to the map is filled and returned by toArray, in the map's order.
        return (String[]) statistics_.keySet().toArray(new String[statistics_.size()]);
    }

    public Statistic[] getStatistics() {
        return (Statistic[]) statistics_.values().toArray(new Statistic[statistics_.size()]);
    }

    public String toString() {
        // Prints the statistics' own strings as a bracketed list, e.g. [UpTime=5 MILLISECOND].
        return statistics_.values().toString();
    }

    /**
     * A JSR-77 count sampled now.
     */
    public static class CountStatisticImpl implements CountStatistic, Serializable {

        private String name_;
        private String unit_;
        private String description_;
        private long count_;
        private long startTime_;
        /**
         * Set once at construction, so the sample time is when the object was built, not when a
         * getter is called.
         */
        private long lastSampleTime_ = System.currentTimeMillis();

        /**
         * @param startTime when counting began, in milliseconds since the epoch.
         */
        public CountStatisticImpl(String name, String unit, String description, long count,
                                  long startTime) {
            name_ = name;
            unit_ = unit;
            description_ = description;
            count_ = count;
            startTime_ = startTime;
        }

        public long getCount() {
            return count_;
        }

        public String getName() {
            return name_;
        }

        public String getUnit() {
            return unit_;
        }

        public String getDescription() {
            return description_;
        }

        public long getStartTime() {
            return startTime_;
        }

        public long getLastSampleTime() {
            return lastSampleTime_;
        }

        public String toString() {
            return name_ + "=" + count_ + " " + unit_;
        }
    }
}
