/*
 * libtest: the app's native data layer behind AcvBase's four native calls. Each is a plain
 * HTTP GET to the wallpaper server named by the system property wallpaper.server (host:port,
 * default localhost:8080). A text answer is one item a line; any failure gives null.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

/* GETs path; on status 200 returns the body (NUL-terminated, freed by the caller), else NULL. */
static char *http_get(JNIEnv *env, const char *path, size_t *size) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring server = (*env)->CallStaticObjectMethod(env, system, getProperty,
			(*env)->NewStringUTF(env, "wallpaper.server"), (*env)->NewStringUTF(env, "localhost:8080"));
	char host[256], *port;
	const char *chars = (*env)->GetStringUTFChars(env, server, NULL);
	snprintf(host, sizeof host, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, server, chars);
	if ((port = strrchr(host, ':')) == NULL)
		return NULL;
	*port++ = '\0';

	struct addrinfo hints = { .ai_socktype = SOCK_STREAM }, *found, *ai;
	if (getaddrinfo(host, port, &hints, &found) != 0)
		return NULL;
	int fd = -1;
	for (ai = found; ai != NULL && fd < 0; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
			close(fd);
			fd = -1;
		}
	}
	freeaddrinfo(found);
	if (fd < 0)
		return NULL;

	size_t cap = strlen(path) + strlen(host) + 64, len = 0;
	char *data = malloc(cap);
	int n = snprintf(data, cap, "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", path, host);
	ssize_t r = 0;
	for (int sent = 0; sent < n && r >= 0; sent += r)
		r = write(fd, data + sent, n - sent);
	while (r >= 0 && (r = read(fd, data + len, cap - len)) > 0)
		if ((len += r) == cap)
			data = realloc(data, cap *= 2);
	close(fd);

	int status = 0;
	char *body = memmem(data, len, "\r\n\r\n", 4);
	if (r < 0 || body == NULL || sscanf(data, "HTTP/%*s %d", &status) != 1 || status != 200) {
		free(data);
		return NULL;
	}
	*size = len - (body + 4 - data);
	memmove(data, body + 4, *size);
	data[*size] = '\0';
	return data;
}

/* Appends the URL-encoded value of s (a null string counts as empty) to out. */
static char *append_encoded(JNIEnv *env, char *out, jstring s) {
	if (s == NULL)
		return out;
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	for (const unsigned char *c = (const unsigned char *) chars; *c; c++)
		out += sprintf(out, strchr("-_.~", *c) || (*c < 128 && isalnum(*c)) ? "%c" : "%%%02X", *c);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return out;
}

static size_t utf_length(JNIEnv *env, jstring s) {
	return s == NULL ? 0 : (*env)->GetStringUTFLength(env, s);
}

/* The path prefix followed by s, freed by the caller; NULL for a null string. */
static char *join(JNIEnv *env, const char *prefix, jstring s) {
	if (s == NULL)
		return NULL;
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *path = malloc(strlen(prefix) + strlen(chars) + 1);
	sprintf(path, "%s%s", prefix, chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return path;
}

static jbyteArray get_bytes(JNIEnv *env, const char *prefix, jstring url) {
	char *path = join(env, prefix, url);
	if (path == NULL)
		return NULL;
	size_t size;
	char *body = http_get(env, path, &size);
	free(path);
	if (body == NULL)
		return NULL;
	jbyteArray bytes = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, bytes, 0, size, (const jbyte *) body);
	free(body);
	return bytes;
}

/* An ArrayList of the body's lines: Strings, or Walls of the lines "thumbURL bigURL". */
static jobject get_lines(JNIEnv *env, const char *path, int walls) {
	size_t size;
	char *body = http_get(env, path, &size), *line, *rest;
	if (body == NULL)
		return NULL;
	jclass list_class = (*env)->FindClass(env, "java/util/ArrayList");
	jobject list = (*env)->NewObject(env, list_class, (*env)->GetMethodID(env, list_class, "<init>", "()V"));
	jmethodID add = (*env)->GetMethodID(env, list_class, "add", "(Ljava/lang/Object;)Z");
	jclass wall = walls ? (*env)->FindClass(env, "com/zalrelin/hd/wallpapers/backgrounds/Wall") : NULL;
	jmethodID init = walls ? (*env)->GetMethodID(env, wall, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V") : NULL;
	for (line = strtok_r(body, "\r\n", &rest); line != NULL; line = strtok_r(NULL, "\r\n", &rest)) {
		char *big = strchr(line, ' ');
		if (walls && big == NULL)
			continue;
		if (walls)
			*big++ = '\0';
		jobject item = (*env)->NewStringUTF(env, line);
		if (walls) {
			jobject thumbURL = item, bigURL = (*env)->NewStringUTF(env, big);
			item = (*env)->NewObject(env, wall, init, thumbURL, bigURL);
			(*env)->DeleteLocalRef(env, thumbURL);
			(*env)->DeleteLocalRef(env, bigURL);
		}
		(*env)->CallBooleanMethod(env, list, add, item);
		(*env)->DeleteLocalRef(env, item);
	}
	free(body);
	return list;
}

JNIEXPORT jbyteArray JNICALL Java_com_zalrelin_hd_wallpapers_backgrounds_acv_AcvBase_mIConnect(
		JNIEnv *env, jobject self, jobject context, jstring url, jstring name) {
	return get_bytes(env, "/", url);
}

JNIEXPORT jbyteArray JNICALL Java_com_zalrelin_hd_wallpapers_backgrounds_acv_AcvBase_mTConnect(
		JNIEnv *env, jobject self, jobject context, jstring url, jstring name) {
	return get_bytes(env, "", url);
}

JNIEXPORT jobject JNICALL Java_com_zalrelin_hd_wallpapers_backgrounds_acv_AcvBase_getAllPages(
		JNIEnv *env, jobject self, jobject context, jstring category, jstring type, jstring package) {
	char *path = malloc(64 + 3 * (utf_length(env, category) + utf_length(env, type) + utf_length(env, package)));
	char *end = append_encoded(env, path + sprintf(path, "/pages?category="), category);
	end = append_encoded(env, end + sprintf(end, "&type="), type);
	append_encoded(env, end + sprintf(end, "&package="), package);
	jobject pages = get_lines(env, path, 0);
	free(path);
	return pages;
}

JNIEXPORT jobject JNICALL Java_com_zalrelin_hd_wallpapers_backgrounds_acv_AcvBase_getPageData(
		JNIEnv *env, jobject self, jobject context, jstring params) {
	char *path = join(env, "/page?", params);
	if (path == NULL)
		return NULL;
	jobject walls = get_lines(env, path, 1);
	free(path);
	return walls;
}
