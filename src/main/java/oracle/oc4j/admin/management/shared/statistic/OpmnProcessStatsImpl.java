package oracle.oc4j.admin.management.shared.statistic;

import javax.management.j2ee.statistics.Statistic;

import oracle.ias.opmn.optic.OpmnProcess;

/**
 * Statistics the process manager gives of one process: its up time.
 */
public class OpmnProcessStatsImpl extends StatsImpl {

    /**
     * @param process the process; a start time that is no number counts as not started.
     */
    public OpmnProcessStatsImpl(OpmnProcess process) {
        super(new Statistic[] {upTime(process)});
    }

    private static Statistic upTime(OpmnProcess process) {
        long start = 0;
        try {
            // A null or non-numeric start time throws here and leaves start at 0.
            start = Long.parseLong(process.getStartTime());
        } catch (NumberFormatException e) {
        }
        // A start of 0 gives an up time of 0. Otherwise, a start 5000 ms ago gives 5000.
        long upTime = start == 0 ? 0 : System.currentTimeMillis() - start;
        return new CountStatisticImpl("UpTime", "MILLISECOND",
                                      "Time since the process " + process.getPid() + " started",
                                      upTime, start);
    }
}
