/*
 * Lazily built singleton whose getDefault hands back a new JiGuangStatistics on every call.
 */
package com.vellerel.landiclassplatform.tool.third;

public class StatisticsOperator {

    private StatisticsOperator() {

    }

    public static StatisticsOperator getInstance() {
        return Singleton.INSTANCE;
    }

    public IStatisticsEvent getDefault() {
        return new JiGuangStatistics();
    }

    private static final class Singleton {
        private static final StatisticsOperator INSTANCE = new StatisticsOperator();
    }
}
