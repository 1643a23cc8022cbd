// Stand-in for the native media library's codec ids (bit flags).
package com.sydalia.tinyWRAP;

public enum tdav_codec_id_t {
	tdav_codec_id_pcmu(1 << 2);

	private final int value;

	tdav_codec_id_t(int value) {
		this.value = value;
	}

	public int swigValue() {
		return value;
	}
}
