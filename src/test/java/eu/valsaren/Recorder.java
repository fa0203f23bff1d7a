package eu.valsaren;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Collectors for tests that record the arguments of each emit.
 */
public class Recorder {

	public static <T> T recorder(Class<T> type, List<Object[]> emits) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("emit")) {
				emits.add(args);
			}
			return null;
		}));
	}
}
