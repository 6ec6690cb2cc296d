package com.dravinex.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dravinex.dnl.lansavel.start.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class SimpleCryptoTest {
	@Test
	public void decryptsWithTheSameSeedAndHidesRepeatedBlocks() throws Exception {
		String block = "0123456789abcdef";
		String encrypted = SimpleCrypto.encrypt("seed-1", block + block);
		assertEquals(block + block, SimpleCrypto.decrypt("seed-1", encrypted));
		// Two equal 16-byte blocks of clear text give no two equal blocks in a row anywhere.
		for (int i = 0; i + 64 <= encrypted.length(); i += 2) {
			assertNotEquals(encrypted.substring(i, i + 32), encrypted.substring(i + 32, i + 64));
		}
	}
}
