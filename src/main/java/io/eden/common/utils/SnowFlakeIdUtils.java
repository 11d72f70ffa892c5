package io.eden.common.utils;

import static io.eden.miniostarter.MinioConstants.DATACENTER_ID;
import static io.eden.miniostarter.MinioConstants.MACHINE_CODE;

/**
 * 雪花算法 id 生成器：41 位毫秒时间戳、5 位数据中心 id、5 位机器 id、12 位毫秒内序列号
 */
public final class SnowFlakeIdUtils {

    public static final SnowFlakeIdUtils INSTANCE = new SnowFlakeIdUtils(DATACENTER_ID, MACHINE_CODE);

    /** 2020-01-01T00:00:00Z */
    private static final long EPOCH = 1577836800000L;

    private static final long SEQUENCE_BITS = 12L;

    private static final long MACHINE_BITS = 5L;

    private static final long DATACENTER_BITS = 5L;

    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    private final long datacenterId;

    private final long machineId;

    private long sequence;

    private long lastTimestamp = -1L;

    private SnowFlakeIdUtils(long datacenterId, long machineId) {
        this.datacenterId = datacenterId;
        this.machineId = machineId;
    }

    /**
     * 获取下一个 id，同一 JVM 内跨线程唯一且递增
     */
    public synchronized long getId() {
        // Never step back in time, so a clock set backwards cannot repeat an id.
        long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                // The sequence of this millisecond is used up: take the next one.
                timestamp++;
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << (SEQUENCE_BITS + MACHINE_BITS + DATACENTER_BITS))
                | (datacenterId << (SEQUENCE_BITS + MACHINE_BITS))
                | (machineId << SEQUENCE_BITS)
                | sequence;
    }

}
