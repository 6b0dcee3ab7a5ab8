package com.melnelor.common.db.redis;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Named locks on the Redis server that the "redis.address" setting names. The client is made on
 * first use, so the service starts while Redis is down.
 */
@Component
public class RedissonUtil {
    private static String address;

    private static RedissonClient client;

    @Value("${redis.address}")
    public void setAddress(String address) {
        RedissonUtil.address = address;
    }

    private static synchronized RedissonClient getClient() {
        if (client == null) {
            Config config = new Config();
            config.useSingleServer().setAddress(address);
            client = Redisson.create(config);
        }
        return client;
    }

    /**
     * Takes the lock for leaseTime seconds, waiting up to waitTime seconds for it. Each call takes
     * it as a new owner, so a lock that is held is refused whichever thread asks again.
     */
    public static boolean tryLock(String name, long waitTime, long leaseTime) {
        long owner = ThreadLocalRandom.current().nextLong();
        try {
            return getClient().getLock(name).tryLockAsync(waitTime, leaseTime, TimeUnit.SECONDS, owner).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Releases the lock whoever holds it.
     */
    public static boolean forceUnlock(String name) {
        return getClient().getLock(name).forceUnlock();
    }
}
