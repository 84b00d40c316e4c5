/*
 * Stand-in for the receipt printer's port library that JNACom loads (libmsprintcom.so).
 * The printer is a device: this library only writes the bytes it is sent to the device
 * path named by SetDevname, so a test can point it at a file and read the receipt back.
 */
#include <fcntl.h>
#include <unistd.h>

static char dev_path[4096];
static int dev_fd = -1;

int SetDevname(int type, const char *path, int baud)
{
    (void) type;
    (void) baud;
    if (path == NULL)
        return -1;
    int i = 0;
    for (; path[i] != '\0' && i < (int) sizeof(dev_path) - 1; i++)
        dev_path[i] = path[i];
    dev_path[i] = '\0';
    return 0;
}

int SetInit(void)
{
    if (dev_fd >= 0)
        close(dev_fd);
    dev_fd = open(dev_path, O_WRONLY | O_CREAT | O_APPEND, 0644);
    return dev_fd >= 0 ? 0 : -1;
}

int PrintTransmitJNA(const char *data, int len)
{
    if (dev_fd < 0 || data == NULL || len < 0)
        return -1;
    int done = 0;
    while (done < len) {
        ssize_t n = write(dev_fd, data + done, (size_t) (len - done));
        if (n <= 0)
            return -1;
        done += (int) n;
    }
    return 0;
}

int SetClose(void)
{
    if (dev_fd >= 0)
        close(dev_fd);
    dev_fd = -1;
    return 0;
}
