/*
 * Runs the request logger in a live server on a random port and checks its rows in the database.
 * Covered are the requestID header and log row, JSONP extra logs copied by a stored procedure, a
 * failed extra batch, blank ids and ignored URIs, the pool worker, and flushing on close. Batch
 * size 1 and synchronous writing make rows visible right after each call.
 */
package top.welrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.embedded.EmbeddedWebApplicationContext;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.welrovel.manager.asynchronous.ThreadWorker;
import top.welrovel.pojo.RequestLogBean;

/**
 * Runs against the MariaDB of application.properties. Every request carries a nonce, and the rows
 * it leaves are deleted after each test.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {
		"welrovel.request_logger.batch_item_size=1",
		"welrovel.request_logger.is_asynchronous=false",
		"welrovel.request_logger.filter_ignore_uri_prefixes=/ignored",
		"welrovel.request_logger.filter_ignore_uri_suffixes=.css,.js" })
@Import(RequestLoggerTest.FailingController.class)
public class RequestLoggerTest {

	// Each test instance puts its own nonce into URIs, visitor ids or request ids, which lets
	// deleteRows find the rows it left with LIKE matches.
	private final String nonce = "rltest" + UUID.randomUUID().toString().replace("-", "");

	@Autowired
	private TestRestTemplate restTemplate;

	@Autowired
	private DataSource dataSource;

	@Autowired
	private RLContext rlContext;

	private JdbcTemplate jdbc() {
		return new JdbcTemplate(dataSource);
	}

	// Counts log rows for one exact URI; the ignored-URI and queue tests use it to see whether a
	// row was written.
	private int logRows(String uri) {
		return jdbc().queryForObject("SELECT COUNT(*) FROM rl_request_log WHERE request_uri = ?", Integer.class, uri);
	}

	@After
	public void deleteRows() {
		// Log rows are matched by nonce in the URI or the query string, since the failing-handler
		// test puts it only in the query.
		jdbc().update("DELETE FROM rl_request_log WHERE request_uri LIKE ? OR query_string LIKE ?", "%" + nonce + "%", "%" + nonce + "%");
		jdbc().update("DELETE FROM rl_request_log_extra WHERE visitor_id = ? OR request_id LIKE ?", nonce, "%" + nonce + "%");
	}

	@Test
	public void requestGetsAnIdHeaderAndItsRow() {
		ResponseEntity<String> response = restTemplate.getForEntity("/" + nonce + "/page", String.class);
		String requestID = response.getHeaders().getFirst("requestID");
		assertNotNull(requestID);

		Map<String, Object> row = jdbc().queryForMap("SELECT request_uri, response_code FROM rl_request_log WHERE request_id = ?", requestID);
		assertEquals("/" + nonce + "/page", row.get("request_uri"));
		// The status is compared as the string "404", so the column comes back as a String.
		assertEquals("404", row.get("response_code"));
	}

	@Test
	public void extraLogAnswersJsonpAndTheProcedureCopiesItOntoTheLogRow() {
		String requestID = restTemplate.getForEntity("/" + nonce + "/visited", String.class).getHeaders().getFirst("requestID");

		// The callbackparam wraps the answer as cb(...), and the duration 1234 is stored as the
		// extra row's residence_time.
		String body = restTemplate.getForObject("/appendExtraLog?requestID={id}&duration=1234&visitorID={visitor}&callbackparam=cb", String.class, requestID, nonce);
		assertEquals("cb([ {}])", body);
		assertEquals(Long.valueOf(1234), jdbc().queryForObject("SELECT residence_time FROM rl_request_log_extra WHERE request_id = ?", Long.class, requestID));

		// The procedure copies residence time and visitor id from the extra row onto the log row
		// with the same request id.
		jdbc().execute("CALL pr_rl_copy_extra_infos()");
		Map<String, Object> row = jdbc().queryForMap("SELECT residence_time, visitor_id FROM rl_request_log WHERE request_id = ?", requestID);
		assertEquals(1234L, ((Number) row.get("residence_time")).longValue());
		assertEquals(nonce, row.get("visitor_id"));
	}

	@Test
	public void aFailedExtraBatchIsWrittenOneByOne() {
		// With a batch size of two, the first extra log waits for the second, so both go into one
		// batch.
		rlContext.requestLoggerAutoConfiguration.setBatchItemSize(2);
		try {
			restTemplate.getForObject("/appendExtraLog?requestID={id}&duration=7&callbackparam=cb", String.class, nonce + "ok");
			// request_id holds at most 64 characters, so this one fails the batch.
			restTemplate.getForObject("/appendExtraLog?requestID={id}&duration=7&callbackparam=cb", String.class, nonce + nonce);
		} finally {
			rlContext.requestLoggerAutoConfiguration.setBatchItemSize(1);
		}
		// Only the valid first row is expected, so the failed batch must have been split and its
		// good item written alone.
		assertEquals(Integer.valueOf(1), jdbc().queryForObject("SELECT COUNT(*) FROM rl_request_log_extra WHERE request_id = ?", Integer.class, nonce + "ok"));
	}

	@Test
	public void blankRequestIdAnswersEmptyAndStoresNothing() {
		// A request id of one space counts as blank: the body is empty and no extra row with this
		// visitor id appears.
		String body = restTemplate.getForObject("/appendExtraLog?requestID= &duration=5&visitorID={visitor}&callbackparam=cb", String.class, nonce);
		assertNull(body);
		assertEquals(Integer.valueOf(0), jdbc().queryForObject("SELECT COUNT(*) FROM rl_request_log_extra WHERE visitor_id = ?", Integer.class, nonce));
	}

	@RestController
	public static class FailingController {
		static final AtomicInteger calls = new AtomicInteger();

		@RequestMapping("/failing")
		public String failing() {
			calls.incrementAndGet();
			throw new IllegalStateException("failing handler");
		}
	}

	@Test
	public void aFailingHandlerRunsOnceAndItsErrorIsPassedOn() {
		FailingController.calls.set(0);
		ResponseEntity<String> response = restTemplate.getForEntity("/failing?" + nonce, String.class);
		// A 500 shows the handler's exception reached the container, and one call shows the
		// handler was not run again.
		assertEquals(500, response.getStatusCodeValue());
		assertEquals(1, FailingController.calls.get());
	}

	@Test
	public void ignoredPrefixAndSuffixArePassedOnUnlogged() {
		for (String uri : new String[] { "/ignored/" + nonce, "/" + nonce + "/style.css" }) {
			ResponseEntity<String> response = restTemplate.getForEntity(uri, String.class);
			assertEquals(404, response.getStatusCodeValue());
			assertNull(response.getHeaders().getFirst("requestID"));
			assertEquals(0, logRows(uri));
		}
	}

	@Test
	public void poolWorkerWritesFullBatchesOfTheQueue() {
		RequestLogBean bean = new RequestLogBean();
		bean.setRequestID(nonce);
		bean.setRequestURI("/" + nonce + "/pooled");
		// The bean is queued without a request. With batch size 1 it is a full batch, so running
		// the worker on this thread writes it.
		rlContext.requestLogBeanQueue.add(bean);

		new ThreadWorker(rlContext).run();
		assertEquals(1, logRows("/" + nonce + "/pooled"));
	}

	@Test
	public void rowsQueuedBelowABatchAreWrittenWhenTheContextCloses() {
		// A second application with batch size 100 keeps one request's row in its queue until
		// close flushes it.
		EmbeddedWebApplicationContext context = (EmbeddedWebApplicationContext) new SpringApplicationBuilder(Application.class)
				.properties("server.port=0", "welrovel.request_logger.batch_item_size=100", "welrovel.request_logger.is_asynchronous=false")
				.run();
		int port = context.getEmbeddedServletContainer().getPort();
		restTemplate.getForEntity("http://localhost:" + port + "/" + nonce + "/queued", String.class);
		assertEquals(0, logRows("/" + nonce + "/queued"));

		context.close();
		assertEquals(1, logRows("/" + nonce + "/queued"));
	}
}
