// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// A signed-in client (OneDriveClient.Builder builds it): answers the drive, item, children and
// content requests from DriveStore, with the request's filter ("<facet> ne null", joined by
// "and"), its expand (thumbnails) and pages of PAGE_SIZE items.
package com.onedrive.sdk.extensions;

import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.options.Option;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers drive, item, children and content requests from the in-memory DriveStore rather than the
 * OneDrive service. Pages hold at most PAGE_SIZE items. The next-page builder starts where the
 * last page ended and keeps the first request's options and expand.
 */
final class DriveClient implements IOneDriveClient {
    static final int PAGE_SIZE = 200;

    private final MSAAuthenticator authenticator;

    DriveClient(MSAAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public MSAAuthenticator getAuthenticator() {
        return authenticator;
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return ItemRequestBuilder::new;
    }

    private static DriveStore.Entry existing(String id) {
        DriveStore.Entry entry = DriveStore.get(id);
        if (entry == null) {
            throw new ClientException("Item not found: " + id, null);
        }
        return entry;
    }

    private static boolean expandsThumbnails(String expand) {
        return expand != null && expand.contains("thumbnails");
    }

    private static final class ItemRequestBuilder implements IItemRequestBuilder {
        private final String id;

        ItemRequestBuilder(String id) {
            this.id = id;
        }

        @Override
        public IItemRequest buildRequest() {
            return new IItemRequest() {
                private String expand;

                @Override
                public IItemRequest expand(String value) {
                    expand = value;
                    return this;
                }

                @Override
                public Item get() {
                    return DriveStore.toItem(existing(id), expandsThumbnails(expand));
                }
            };
        }

        @Override
        public IItemCollectionRequestBuilder getChildren() {
            return new ChildrenRequestBuilder(id, Collections.<Option>emptyList(), null, 0);
        }

        @Override
        public IItemStreamRequestBuilder getContent() {
            return () -> () -> {
                DriveStore.Entry entry = existing(id);
                if (entry.folder) {
                    throw new ClientException("A folder has no content: " + id, null);
                }
                try {
                    return new URL(entry.downloadUrl).openStream();
                } catch (IOException e) {
                    throw new ClientException("Download failed: " + id, e);
                }
            };
        }
    }

    /** The children of a folder from the given position on, with the options of the first request. */
    private static final class ChildrenRequestBuilder implements IItemCollectionRequestBuilder {
        private final String parentId;
        private final List<Option> options;
        private final String expand;
        private final int skip;

        ChildrenRequestBuilder(String parentId, List<Option> options, String expand, int skip) {
            this.parentId = parentId;
            this.options = options;
            this.expand = expand;
            this.skip = skip;
        }

        @Override
        public IItemCollectionRequest buildRequest() {
            return buildRequest(Collections.<Option>emptyList());
        }

        @Override
        public IItemCollectionRequest buildRequest(List<Option> more) {
            List<Option> all = new ArrayList<>(options);
            all.addAll(more);
            return new ChildrenRequest(parentId, all, expand, skip);
        }
    }

    private static final class ChildrenRequest implements IItemCollectionRequest {
        private final String parentId;
        private final List<Option> options;
        private String expand;
        private final int skip;

        ChildrenRequest(String parentId, List<Option> options, String expand, int skip) {
            this.parentId = parentId;
            this.options = options;
            this.expand = expand;
            this.skip = skip;
        }

        @Override
        public IItemCollectionRequest expand(String value) {
            expand = value;
            return this;
        }

        @Override
        public IItemCollectionPage get() {
            if (!existing(parentId).folder) {
                throw new ClientException("Not a folder: " + parentId, null);
            }
            List<DriveStore.Entry> matching = new ArrayList<>();
            for (DriveStore.Entry child : DriveStore.children(parentId)) {
                if (matches(child)) {
                    matching.add(child);
                }
            }
            int end = Math.min(matching.size(), skip + PAGE_SIZE);
            final List<Item> items = new ArrayList<>();
            for (DriveStore.Entry child : matching.subList(Math.min(skip, end), end)) {
                items.add(DriveStore.toItem(child, expandsThumbnails(expand)));
            }
            final IItemCollectionRequestBuilder next =
                    end < matching.size() ? new ChildrenRequestBuilder(parentId, options, expand, end) : null;
            return new IItemCollectionPage() {
                @Override
                public List<Item> getCurrentPage() {
                    return items;
                }

                @Override
                public IItemCollectionRequestBuilder getNextPage() {
                    return next;
                }
            };
        }

        @Override
        public void get(final ICallback<IItemCollectionPage> callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    final IItemCollectionPage page = get();
                    main.post(() -> callback.success(page));
                } catch (final ClientException e) {
                    main.post(() -> callback.failure(e));
                }
            }, "onedrive-request").start();
        }

        /** Every "<facet> ne null" term of the filter options holds for the entry. */
        private boolean matches(DriveStore.Entry entry) {
            for (Option option : options) {
                // Options other than filter, such as top or orderby, are ignored here. Only "ne
                // null" terms on folder, file or image are understood, and any other term throws,
                // whereas the service accepts full OData filters.
                if (!"filter".equals(option.getName())) {
                    continue;
                }
                for (String term : option.getValue().split(" and ")) {
                    String facet = term.trim();
                    if (!facet.endsWith(" ne null")) {
                        throw new ClientException("Unsupported filter: " + facet, null);
                    }
                    facet = facet.substring(0, facet.length() - " ne null".length()).trim();
                    boolean present;
                    if (facet.equals("folder")) {
                        present = entry.folder;
                    } else if (facet.equals("file") || facet.equals("image")) {
                        present = !entry.folder;
                    } else {
                        throw new ClientException("Unsupported filter: " + facet, null);
                    }
                    if (!present) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
