/*
 * libNDKTest: the base library (基库) behind com.cloud.intecept.firewall.util.NativeHelpers.
 * The base directory holds base.txt, one "number,type" line per number (type is 推销, 诈骗 or 骚扰,
 * UTF-8). An unzipped update leaves add.txt ("number,type" lines) and/or del.txt ("number" lines)
 * beside it; doUpdate merges them into base.txt and deletes them.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LINE_MAX_LEN 256

/* Splits a line into its number and its type (the text after the comma, or ""). */
static char *split_line(char *line, char **type) {
	char *comma;
	line[strcspn(line, "\r\n")] = '\0';
	comma = strchr(line, ',');
	if (comma != NULL) {
		*comma = '\0';
		*type = comma + 1;
	} else {
		*type = line + strlen(line);
	}
	return line;
}

/* Looks the number up in dir/name; copies its type into type_out (if given). 1 if found, else 0. */
static int find_number(const char *dir, const char *name, const char *number, char *type_out) {
	char path[1024], line[LINE_MAX_LEN], *type;
	FILE *f;
	int found = 0;
	snprintf(path, sizeof(path), "%s/%s", dir, name);
	f = fopen(path, "r");
	if (f == NULL) {
		return 0;
	}
	while (!found && fgets(line, sizeof(line), f) != NULL) {
		if (strcmp(split_line(line, &type), number) == 0) {
			found = 1;
			if (type_out != NULL) {
				strcpy(type_out, type);
			}
		}
	}
	fclose(f);
	return found;
}

JNIEXPORT jint JNICALL Java_com_cloud_intecept_firewall_util_NativeHelpers_checkBase(
		JNIEnv *env, jclass clazz, jstring number, jstring basePath) {
	const char *num = (*env)->GetStringUTFChars(env, number, NULL);
	const char *dir = (*env)->GetStringUTFChars(env, basePath, NULL);
	int found = find_number(dir, "base.txt", num, NULL);
	(*env)->ReleaseStringUTFChars(env, number, num);
	(*env)->ReleaseStringUTFChars(env, basePath, dir);
	return found;
}

/* The number's type, or null when the number is not in the base. */
JNIEXPORT jstring JNICALL Java_com_cloud_intecept_firewall_util_NativeHelpers_getGroup(
		JNIEnv *env, jclass clazz, jstring number, jstring dataPath) {
	char type[LINE_MAX_LEN];
	const char *num = (*env)->GetStringUTFChars(env, number, NULL);
	const char *dir = (*env)->GetStringUTFChars(env, dataPath, NULL);
	int found = find_number(dir, "base.txt", num, type);
	(*env)->ReleaseStringUTFChars(env, number, num);
	(*env)->ReleaseStringUTFChars(env, dataPath, dir);
	return found ? (*env)->NewStringUTF(env, type) : NULL;
}

/* Copies every line of src to dst; with dir set, only lines whose number add.txt and del.txt lack. */
static void copy_lines(FILE *src, FILE *dst, const char *dir) {
	char line[LINE_MAX_LEN], *type, *num;
	while (fgets(line, sizeof(line), src) != NULL) {
		num = split_line(line, &type);
		if (*num == '\0' || (dir != NULL && (find_number(dir, "add.txt", num, NULL)
				|| find_number(dir, "del.txt", num, NULL)))) {
			continue;
		}
		fprintf(dst, "%s,%s\n", num, type);
	}
}

JNIEXPORT void JNICALL Java_com_cloud_intecept_firewall_util_NativeHelpers_doUpdate(
		JNIEnv *env, jclass clazz, jstring basePath) {
	char base[1024], tmp[1024], add[1024], del[1024];
	FILE *in, *out;
	const char *dir = (*env)->GetStringUTFChars(env, basePath, NULL);
	snprintf(base, sizeof(base), "%s/base.txt", dir);
	snprintf(tmp, sizeof(tmp), "%s/base.txt.new", dir);
	snprintf(add, sizeof(add), "%s/add.txt", dir);
	snprintf(del, sizeof(del), "%s/del.txt", dir);
	out = fopen(tmp, "w");
	if (out != NULL) {
		in = fopen(base, "r");
		if (in != NULL) {
			copy_lines(in, out, dir);
			fclose(in);
		}
		in = fopen(add, "r");
		if (in != NULL) {
			copy_lines(in, out, NULL);
			fclose(in);
		}
		fclose(out);
		rename(tmp, base);
		remove(add);
		remove(del);
	}
	(*env)->ReleaseStringUTFChars(env, basePath, dir);
}
