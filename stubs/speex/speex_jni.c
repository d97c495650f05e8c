/*
 * Stand-in for libspeex_sogou_v37, the product's native Speex library, which can't be had.
 * This is only JNI glue for the natives of com.sohu.inputmethod.voice.encode.SpeexIMEInterface:
 * every call is handed on to the real Speex codec from Debian's libspeex (libspeex-dev, -lspeex).
 *
 * Two codecs are kept, "speech" and "multimedia", each opened with a quality (0..10) and a Speex
 * mode id (0 narrowband, 160 samples a frame; 1 wideband, 320; 2 ultra-wideband, 640).
 * Every frame is encoded on its own at a constant bit rate and padded to whole bytes, so each
 * frame takes the same number of bytes: getDecFrameSize*. getEncFrameSize* is the PCM samples a
 * frame. Encoding takes any sample count (the last frame is padded with silence); decoding takes
 * whole frames. Arrays are read and written with Get/Set*ArrayRegion, which throw
 * ArrayIndexOutOfBoundsException when a range does not fit.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <speex/speex.h>

#define MAX_FRAME 640
#define MAX_BYTES 1024

struct codec {
	void *enc;
	void *dec;
	SpeexBits bits;
	int frame;	/* PCM samples a frame */
	int bytes;	/* encoded bytes a frame */
};

static struct codec speech, multimedia;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void codec_close(struct codec *c)
{
	if (c->enc) {
		speex_encoder_destroy(c->enc);
		speex_decoder_destroy(c->dec);
		speex_bits_destroy(&c->bits);
	}
	memset(c, 0, sizeof *c);
}

static int codec_open(struct codec *c, int quality, int mode)
{
	const SpeexMode *m = speex_lib_get_mode(mode);
	spx_int16_t silence[MAX_FRAME] = { 0 };
	char out[MAX_BYTES];

	codec_close(c);
	if (!m)
		return -1;
	c->enc = speex_encoder_init(m);
	c->dec = speex_decoder_init(m);
	speex_bits_init(&c->bits);
	speex_encoder_ctl(c->enc, SPEEX_SET_QUALITY, &quality);
	speex_encoder_ctl(c->enc, SPEEX_GET_FRAME_SIZE, &c->frame);
	/* The size of one encoded frame, measured once, then the encoder starts afresh. */
	speex_bits_reset(&c->bits);
	speex_encode_int(c->enc, silence, &c->bits);
	c->bytes = speex_bits_write(&c->bits, out, sizeof out);
	speex_encoder_ctl(c->enc, SPEEX_RESET_STATE, NULL);
	return 0;
}

static jint encode(JNIEnv *env, struct codec *c, jshortArray sin, jint offset, jbyteArray encoded, jint count)
{
	spx_int16_t pcm[MAX_FRAME];
	char out[MAX_BYTES];
	jint done, written = 0;

	pthread_mutex_lock(&lock);
	for (done = 0; c->enc && done < count; done += c->frame) {
		int n = count - done < c->frame ? count - done : c->frame;
		int len;

		memset(pcm, 0, sizeof pcm);
		(*env)->GetShortArrayRegion(env, sin, offset + done, n, pcm);
		if ((*env)->ExceptionCheck(env))
			break;
		speex_bits_reset(&c->bits);
		speex_encode_int(c->enc, pcm, &c->bits);
		len = speex_bits_write(&c->bits, out, sizeof out);
		(*env)->SetByteArrayRegion(env, encoded, written, len, (jbyte *) out);
		if ((*env)->ExceptionCheck(env))
			break;
		written += len;
	}
	pthread_mutex_unlock(&lock);
	return written;
}

static jint decode(JNIEnv *env, struct codec *c, jbyteArray encoded, jshortArray lin, jint byteCount)
{
	spx_int16_t pcm[MAX_FRAME];
	char in[MAX_BYTES];
	jint used, samples = 0;

	pthread_mutex_lock(&lock);
	for (used = 0; c->dec && used + c->bytes <= byteCount; used += c->bytes) {
		(*env)->GetByteArrayRegion(env, encoded, used, c->bytes, (jbyte *) in);
		if ((*env)->ExceptionCheck(env))
			break;
		speex_bits_read_from(&c->bits, in, c->bytes);
		if (speex_decode_int(c->dec, &c->bits, pcm) != 0)
			break;
		(*env)->SetShortArrayRegion(env, lin, samples, c->frame, pcm);
		if ((*env)->ExceptionCheck(env))
			break;
		samples += c->frame;
	}
	pthread_mutex_unlock(&lock);
	return samples;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_open(JNIEnv *env, jobject self,
		jint speechQuality, jint speechMode, jint multimediaQuality, jint multimediaMode)
{
	int r;

	pthread_mutex_lock(&lock);
	r = codec_open(&speech, speechQuality, speechMode);
	if (codec_open(&multimedia, multimediaQuality, multimediaMode) != 0)
		r = -1;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT void JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_close(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	codec_close(&speech);
	codec_close(&multimedia);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_encodeMultimedia(JNIEnv *env, jobject self,
		jshortArray sin, jint offset, jbyteArray encoded, jint byteCount)
{
	return encode(env, &multimedia, sin, offset, encoded, byteCount);
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_encodeSpeech(JNIEnv *env, jobject self,
		jshortArray sin, jint offset, jbyteArray encoded, jint byteCount)
{
	return encode(env, &speech, sin, offset, encoded, byteCount);
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_decodeMultimedia(JNIEnv *env, jobject self,
		jbyteArray encoded, jshortArray lin, jint byteCount)
{
	return decode(env, &multimedia, encoded, lin, byteCount);
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_decodeSpeech(JNIEnv *env, jobject self,
		jbyteArray encoded, jshortArray lin, jint byteCount)
{
	return decode(env, &speech, encoded, lin, byteCount);
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_getEncFrameSizeSpeech(JNIEnv *env, jobject self)
{
	return speech.frame;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_getDecFrameSizeSpeech(JNIEnv *env, jobject self)
{
	return speech.bytes;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_getEncFrameSizeMultimedia(JNIEnv *env, jobject self)
{
	return multimedia.frame;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_voice_encode_SpeexIMEInterface_getDecFrameSizeMultimedia(JNIEnv *env, jobject self)
{
	return multimedia.bytes;
}
