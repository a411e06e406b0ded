/*
 * Wraps public calls on Spring Data Redis operation classes and RedisTemplate in a Sentinel
 * outbound entry, so Sentinel rules apply to Redis access. The around advice takes the target's
 * first directly declared interface, or its superclass's when the target declares none. Once per
 * interface simple name it caches the public method names, leaving out those that start with
 * execute, ops or bound or end in Serializer. Only calls to cached names become Sentinel
 * resources, and a blocked call surfaces as DataAccessResourceFailureException.
 */
package com.alibaba.csp.ahas.sentinel;

import com.alibaba.csp.sentinel.Entry;
import com.alibaba.csp.sentinel.EntryType;
import com.alibaba.csp.sentinel.SphU;
import com.alibaba.csp.sentinel.Tracer;
import com.alibaba.csp.sentinel.slots.block.BlockException;
import com.alibaba.csp.sentinel.util.StringUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * RedisTemplate interception configuration class
 * Note: this aspect is disabled by default; it can be enabled through
 * spring.cloud.ahas.sentinel.redis-template.enabled = true
 */
@Configuration
@ConditionalOnClass({RedisTemplate.class, ProceedingJoinPoint.class})
@ConditionalOnProperty(name = "spring.cloud.ahas.sentinel.redis-template.enabled", matchIfMissing = false)
@Aspect
public class SentinelSpringRedisTemplateAdapterAutoConfiguration {

    // Case-sensitive patterns for the two match helpers. The lower-case ones test method names,
    // while boundInterfacePrefixChars tests interface simple names.
    private final char[] executePrefixChars = new char[]{'e', 'x', 'e', 'c', 'u', 't', 'e'};
    private final char[] opsPrefixChars = new char[]{'o', 'p', 's'};
    private final char[] boundPrefixChars = new char[]{'b', 'o', 'u', 'n', 'd'};
    private final char[] serializerSuffixChars = new char[]{'S', 'e', 'r', 'i', 'a', 'l', 'i', 'z', 'e', 'r'};
    private final char[] boundInterfacePrefixChars = new char[]{'B', 'o', 'u', 'n', 'd'};
    // Maps an interface simple name to the public method names that get guarded. It is a
    // concurrent map because the advice runs on any calling thread, and entries are never removed.
    private final Map<String, Set<String>> methodCache = new ConcurrentHashMap<String, Set<String>>();

    /**
     * Redis client operation interface
     */
    @Pointcut("execution(public * org.springframework.data.redis.core.DefaultValueOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultBoundValueOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultListOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultBoundListOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultSetOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultBoundSetOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultZSetOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultBoundZSetOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultHashOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultBoundHashOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultGeoOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultBoundGeoOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.DefaultHyperLogLogOperations.*(..))"
        + "||execution(public * org.springframework.data.redis.core.RedisTemplate.*(..))")
    public void points() {}

    @Around("points()")
    public Object aroundAdvice(ProceedingJoinPoint pjp) throws Throwable {
        Object target = pjp.getTarget();
        Class<?>[] interfaces = target.getClass().getInterfaces();
        if (interfaces.length == 0) {
            // CGLIB proxy after enable AOP by default, you need to access the parent class interface again
            Class<?> superclass = target.getClass().getSuperclass();
            if (superclass != null) {
                interfaces = superclass.getInterfaces();
            }
            if (interfaces.length == 0) {
                // cannot find, then return directly
                return pjp.proceed();
            }
        }

        // Only the first declared interface is used, so its simple name serves as both the cache
        // key and the resource-name prefix.
        String interfaceSimpleName = interfaces[0].getSimpleName();
        // Check-then-put is not atomic, so two threads may both build the set, and the later put
        // replaces one built from the same interface.
        if (!methodCache.containsKey(interfaceSimpleName)) {
            Set<String> methods = new HashSet<String>();
            for (Method m : interfaces[0].getDeclaredMethods()) {
                String methodName = m.getName();
                // Skips helper-style names, for example a method named opsForValue, boundValueOps,
                // executePipelined or getValueSerializer, so such methods never become resources.
                if (isPrefixNameMatch(methodName, executePrefixChars)
                    || isPrefixNameMatch(methodName, opsPrefixChars)
                    || isPrefixNameMatch(methodName, boundPrefixChars)
                    || isSuffixNameMatch(methodName, serializerSuffixChars)) {
                    continue;
                }
                // Only public methods are kept.
                if (!Modifier.isPublic(m.getModifiers())) {
                    continue;
                }
                methods.add(methodName);
            }
            // The method set is collected once per interface and not refreshed afterwards
            methodCache.put(interfaceSimpleName, methods);
        }
        Set<String> methods = methodCache.get(interfaceSimpleName);
        String curMethodName = pjp.getSignature().getName();
        // A method outside the set, such as an excluded or non-public one, falls through to the
        // plain proceed at the end.
        if (methods.contains(curMethodName)) {
            Object[] args = pjp.getArgs();

            // Bound interfaces keep their key on the target rather than taking it as an argument,
            // so the key is fetched through getKey and placed first. For example, args [v] with
            // key k become [k, v].
            if (isPrefixNameMatch(interfaceSimpleName, boundInterfacePrefixChars)) {
                try {
                    Method getKeyMethod = target.getClass().getMethod("getKey");
                    getKeyMethod.setAccessible(true);
                    Object key = getKeyMethod.invoke(target);
                    if (key != null) {
                        Object[] tmpArgs = new Object[args.length + 1];
                        tmpArgs[0] = key;
                        System.arraycopy(args, 0, tmpArgs, 1, args.length);
                        args = tmpArgs;
                    }
                } catch (Exception e) {
                    // A missing getKey or a failing call only prints the stack trace, and the call
                    // continues with the original args.
                    e.printStackTrace();
                }
            }
            // Resource name is Interface.method(ArgType,...), for example
            // ValueOperations.set(String,Integer). A null argument is written as null.
            StringBuilder resourceName = new StringBuilder();
            resourceName.append(interfaceSimpleName).append(".").append(curMethodName).append("(");
            for (Object arg : args) {
                // getSimpleName is empty for anonymous classes. In that case the last
                // dot-separated segment of the class name is cut at the first $, so a.b.Foo$1
                // gives Foo$1 and then Foo. A null arg never reaches this branch because "null" is
                // not blank.
                String argSimpleName = arg == null ? "null" : arg.getClass().getSimpleName();
                if(StringUtil.isBlank(argSimpleName)){
                    String[] strs = arg.getClass().getName().split("\\.");
                    String name = strs[ strs.length - 1];
                    argSimpleName =deleteSpecialChar(name);
                }
                resourceName.append(argSimpleName).append(",");
            }
            // Drops the trailing comma. With no args nothing is removed and the name ends in ().
            if (args.length > 0) {
                resourceName.deleteCharAt(resourceName.length() - 1);
            }
            resourceName.append(")");
            // Stays null if SphU.entry throws, so the finally block exits only an entry that was
            // actually created.
            Entry entry = null;
            try {
                // Create the entry; business exceptions are traced on it
                entry= SphU.entry(resourceName.toString(), 5, EntryType.OUT, args);
                return pjp.proceed();
            } catch (BlockException e) {
                // Blocked calls are rethrown as a data access exception
                throw new DataAccessResourceFailureException("SentinelBlockException",e);
            } catch (Exception e) {
                // Non-block failures are recorded on the entry; every failure is rethrown.
                if (!BlockException.isBlockException(e)) {
                    Tracer.traceEntry(e, entry);
                }
                throw e;
            } finally {
                if (entry != null) {
                    // Exits with a count of 1 whether the call succeeded or failed, as long as the
                    // entry exists.
                    entry.exit(1, args);
                }
            }
        }
        return pjp.proceed();
    }


    // Returns the characters before the first '$', or the whole string when there is none. A
    // leading '$' yields an empty string.
    private String deleteSpecialChar(String name) {
        StringBuilder sb = new StringBuilder();
        char[] chars = name.toCharArray();
        for(char c : chars){
            // keep only the part before the first '$'
            if(c == '$') {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // Compares from the last character backwards. For example, getValueSerializer ends in
    // Serializer and matches, while a name shorter than the suffix returns false at once.
    private boolean isSuffixNameMatch(String methodName, char[] matchChars) {
        char[] methodChars = methodName.toCharArray();
        if (methodChars.length < matchChars.length) {
            return false;
        }
        for (int idx1 = methodChars.length - 1, idx2 = matchChars.length - 1; idx2 >= 0;) {
            if (methodChars[idx1--] != matchChars[idx2--]) {
                return false;
            }
        }
        return true;
    }

    // Case-sensitive. For example, opsForValue matches ops, while a name shorter than the pattern,
    // such as op, returns false before any indexing.
    private boolean isPrefixNameMatch(String methodName, char[] matchChars) {
        char[] methodChars = methodName.toCharArray();
        if (methodChars.length < matchChars.length) {
            return false;
        }
        for (int i = 0; i < matchChars.length; i++) {
            if (methodChars[i] != matchChars[i]) {
                return false;
            }
        }
        return true;
    }
}
