/*
 * Enumerates fourteen operation codes, SET through EVALSHA, each bound to a wire value from 1 to
 * 14; Mutation reads and writes its field 1 with it.
 */
package app.member;

import app.proto.wire.Valued;

public enum RedisOpCode implements Valued {
    SET(1),
    SADD(2),
    HSET(3),
    LPUSH(4),
    RPUSH(5),
    EXPIRE(6),
    EXPIRE_AT(7),
    INCRBY(8),
    HINCRBY(9),
    ZADD(10),
    ZINCRBY(11),
    ZREM(12),
    DEL(13),
    EVALSHA(14);

    /**
     * The code that getValue returns and that goes onto the wire.
     */
    private final int value;

    RedisOpCode(int value) {
        this.value = value;
    }

    /**
     * The switch mirrors the constructor values, so a new constant needs a matching case. For
     * example, fromValue(10) returns ZADD, while fromValue(15) throws IllegalArgumentException.
     */
    public static RedisOpCode fromValue(int value) {
        switch (value) {
            case 1:
                return SET;
            case 2:
                return SADD;
            case 3:
                return HSET;
            case 4:
                return LPUSH;
            case 5:
                return RPUSH;
            case 6:
                return EXPIRE;
            case 7:
                return EXPIRE_AT;
            case 8:
                return INCRBY;
            case 9:
                return HINCRBY;
            case 10:
                return ZADD;
            case 11:
                return ZINCRBY;
            case 12:
                return ZREM;
            case 13:
                return DEL;
            case 14:
                return EVALSHA;
            default:
                throw new IllegalArgumentException("No RedisOpCode element defined for value (" + value + ")");
        }
    }

    @Override
    public int getValue() {
        return value;
    }

}
