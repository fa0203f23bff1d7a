package eu.valsaren;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Collectors for tests that record the arguments of each call of the methods that a pattern names.
 */
public class Recorder {

	public static <T> T recorder(Class<T> type, String methods, List<Object[]> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().matches(methods)) {
				calls.add(args);
			}
			return null;
		}));
	}
}
