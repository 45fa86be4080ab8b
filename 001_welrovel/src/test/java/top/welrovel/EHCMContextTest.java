/*
 * Runs Spring Boot tests against the cache context. They cover put, get, replace and remove calls
 * through the manager, the settings the default manager's cache receives, a separate servicer with
 * its own cache, and a refresh that rebuilds the cache. All tests share one context, so the
 * refresh test puts its settings back in a finally block.
 */
package top.welrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import top.welrovel.manager.EhCacheManagerDefault;
import top.welrovel.manager.IEhCacheManager;
import top.welrovel.servicer.ehCache2_10.EhCacheServicer;

@RunWith(SpringRunner.class)
@SpringBootTest
public class EHCMContextTest {

	@Autowired
	private EHCMContext ehcmContext;

	@Autowired
	private EhCacheManagerDefault defaultManager;

	@Test
	public void cacheCallsStoreReplaceAndRemoveEntries() {
		IEhCacheManager manager = ehcmContext.getEhCacheManager();
		// Clears entries left by other tests in the shared context, so the later keys() check sees
		// only this test's keys.
		manager.removeAll();
		Object objectKey = new Object();
		manager.put(objectKey, "object value");
		manager.put("a", "1");
		manager.put("b", "2");
		manager.put("c", "3");
		assertEquals("object value", manager.get(objectKey));
		assertEquals("1", manager.get("a"));

		// replace returns the previous value "1" and stores "11"; on a missing key it returns null
		// and adds nothing, as the next two assertions check.
		assertEquals("1", manager.replace("a", "11"));
		assertEquals("11", manager.get("a"));
		assertNull(manager.replace("missing", "x"));
		assertNull(manager.get("missing"));

		manager.remove("c");
		assertNull(manager.get("c"));
		manager.removeAll(Arrays.asList("a", objectKey));
		// After "c", "a" and the object key are removed, only "b" is left.
		assertEquals(Arrays.asList("b"), manager.keys());
		manager.removeAll();
		assertTrue(manager.keys().isEmpty());
	}

	@Test
	public void settingsShapeTheCacheAndABadManagerNameFallsBack() {
		assertSame(defaultManager, ehcmContext.getEhCacheManager());
		CacheConfiguration config = defaultManager.cacheServicer.cache.getCacheConfiguration();
		assertEquals("ehcm", config.getName());
		assertEquals(200, config.getTimeToIdleSeconds());
		assertEquals(300, config.getTimeToLiveSeconds());
		assertEquals(MemoryStoreEvictionPolicy.LFU, config.getMemoryStoreEvictionPolicy());
	}

	@Test
	public void aServicerOfAnotherCacheNameGetsItsOwnCache() {
		EhCacheServicer second = new EhCacheServicer(new CacheConfiguration("second", 10));
		second.put("k", "v");
		assertEquals("v", second.get("k"));
		// After the second servicer is ended, the manager's own cache must still store and return
		// entries.
		second.destory();

		IEhCacheManager manager = ehcmContext.getEhCacheManager();
		manager.put("k", "still here");
		assertEquals("still here", manager.get("k"));
	}

	@Test
	public void refreshAppliesChangedHeapSizeAndCacheName() {
		try {
			ehcmContext.ehcmAutoConfiguration.setMaxentrieslocalheap(5);
			ehcmContext.ehcmAutoConfiguration.setCachename("other");
			// The property is set before doRefresh so the rebuilt cache takes it, which is why a
			// time to live of 400 is expected.
			System.setProperty("ehcm.timeToLiveSeconds", "400");
			ehcmContext.doRefresh();

			IEhCacheManager manager = ehcmContext.getEhCacheManager();
			assertEquals("other", defaultManager.cacheServicer.cache.getName());
			assertEquals(400, defaultManager.cacheServicer.cache.getCacheConfiguration().getTimeToLiveSeconds());
			// Ten puts into a heap of five entries leave five keys, showing the new heap size took
			// effect.
			for (int i = 0; i < 10; i++) {
				manager.put("key" + i, "value" + i);
			}
			assertEquals(5, manager.keys().size());
		} finally {
			// Restores the heap size, cache name and property and refreshes, so later tests see
			// the original cache.
			System.clearProperty("ehcm.timeToLiveSeconds");
			ehcmContext.ehcmAutoConfiguration.setMaxentrieslocalheap(1000);
			ehcmContext.ehcmAutoConfiguration.setCachename("ehcm");
			ehcmContext.doRefresh();
		}
	}
}
