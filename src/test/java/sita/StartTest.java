/*
 * Starts the program through Fixture on page 0002 of two, and checks that the window title names
 * that page, its place among the pages and its annotation count.
 */
package sita;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest {
	@AfterEach
	void close() throws Exception {
		Fixture.closeAll();
	}

	@Test
	void startsOnThePageOfStateTxt() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		fx.page("ms1", "0002", 400, 300);
		Main main = fx.start("ms1", "0002");
		assertEquals("Manuscript Correlation - ms1/0002.png (page 2 of 2), 0 annotations", Fixture.title(main));
	}
}
