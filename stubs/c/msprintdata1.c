/*
 * Stand-in for the print-data library that JNAData1 loads (libmsprintdata1.so).
 * It keeps a queue of the items it is given and hands the queue back as a JSON string.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char **items;
static int count;
static char *json;

/* appends s to buf as a JSON string literal; returns the new length */
static size_t put_string(char *buf, size_t at, const char *s)
{
    buf[at++] = '"';
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') {
            buf[at++] = '\\';
            buf[at++] = (char) c;
        } else if (c < 0x20) {
            at += (size_t) sprintf(buf + at, "\\u%04x", c);
        } else {
            buf[at++] = (char) c;
        }
    }
    buf[at++] = '"';
    buf[at] = '\0';
    return at;
}

/* queues {"type":type,"data":text} followed by the extra members, already in JSON */
static int push(const char *type, const char *key, const char *text, const char *extra)
{
    if (text == NULL)
        return -1;
    char *item = malloc(strlen(type) + strlen(key) + 6 * strlen(text) + strlen(extra) + 32);
    char **grown = realloc(items, sizeof(char *) * (size_t) (count + 1));
    if (item == NULL || grown == NULL) {
        free(item);
        if (grown != NULL)
            items = grown;
        return -1;
    }
    items = grown;
    size_t at = (size_t) sprintf(item, "{\"type\":\"%s\",\"%s\":", type, key);
    at = put_string(item, at, text);
    sprintf(item + at, "%s}", extra);
    items[count++] = item;
    return 0;
}

const char *Data1GetPrintDataA(void)
{
    size_t size = 16;
    for (int i = 0; i < count; i++)
        size += strlen(items[i]) + 1;
    free(json);
    json = malloc(size);
    if (json == NULL)
        return "";
    strcpy(json, "[");
    for (int i = 0; i < count; i++) {
        if (i > 0)
            strcat(json, ",");
        strcat(json, items[i]);
    }
    strcat(json, "]");
    return json;
}

int Data1Release(void)
{
    for (int i = 0; i < count; i++)
        free(items[i]);
    free(items);
    items = NULL;
    count = 0;
    return 0;
}

int Data1PrintDataMatrix(const char *str, int define_mode)
{
    char extra[32];
    sprintf(extra, ",\"mode\":%d", define_mode);
    return push("datamatrix", "data", str, extra);
}

int Data1PrintQrcode(const char *encode, int level, int size, int mode)
{
    char extra[64];
    sprintf(extra, ",\"level\":%d,\"size\":%d,\"mode\":%d", level, size, mode);
    return push("qrcode", "data", encode, extra);
}

int Data1PrintDiskbmpfile(const char *bmpname)
{
    return push("diskbmp", "file", bmpname, "");
}

int Data1SetNvbmp(int num, const char *bmpnv)
{
    char extra[32];
    sprintf(extra, ",\"num\":%d", num);
    return push("nvbmp", "file", bmpnv, extra);
}
