package stub;

/**
 * Stand-in for the songs' audio on the music domains: one second of a plain tone as an 8 kHz,
 * 8-bit mono WAV (8044 bytes), its pitch set by the song id so that songs sound apart.
 */
class Audio {
	static final int RATE = 8000;
	static final int SIZE = 44 + RATE;
	static final int KBPS = RATE * 8 / 1000;
	static final String LENGTH = "00:01";

	static byte[] wav(int songId) {
		byte[] b = new byte[SIZE];
		put(b, 0, "RIFF");
		le(b, 4, SIZE - 8, 4);
		put(b, 8, "WAVEfmt ");
		le(b, 16, 16, 4); // fmt chunk size
		le(b, 20, 1, 2); // PCM
		le(b, 22, 1, 2); // mono
		le(b, 24, RATE, 4);
		le(b, 28, RATE, 4); // bytes per second
		le(b, 32, 1, 2); // block align
		le(b, 34, 8, 2); // bits per sample
		put(b, 36, "data");
		le(b, 40, RATE, 4);
		double hz = 220 + 55 * (songId % 12);
		for (int i = 0; i < RATE; i++) {
			b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / RATE));
		}
		return b;
	}

	private static void put(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
	}

	private static void le(byte[] b, int at, int v, int n) {
		for (int i = 0; i < n; i++) b[at + i] = (byte) (v >> (8 * i));
	}
}
