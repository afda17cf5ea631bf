/**
 * The background index updater that InfinityDB keeps a field for. InfinityDB updates its index
 * in the foreground (BACKGROUND_INDEX_UPDATER is false), so nothing creates one.
 */
class IndexUpdater {
}
