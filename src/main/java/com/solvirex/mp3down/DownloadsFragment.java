/*
 * Lists download entries in a RecyclerView and lets the user open finished files, delete them, or
 * restart unfinished ones. The adapter and context are static, so a list loaded once from
 * SongDatabase outlives view recreation. The public forwarding methods reach that list from other
 * classes, but they need onCreateView to have run first or adapter is still null. One request can
 * have two entries: the positive id tracks the primary file and the negated id tracks the
 * alternate file, which is why most updates come in a plain form and a Negated form. Deleting a
 * file, or finding it missing, clears its database column, drops the entry and clears the search
 * fragment's marker.
 */
package com.solvirex.mp3down;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class DownloadsFragment extends Fragment {
  private static DownloadAdapter adapter;
  private static Context activity;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // This static context is replaced on each onCreateView and is used by click handlers, dialogs
    // and deleteMediaFile, some of which cast it to MainActivity.
    activity = getActivity();
    View view = inflater.inflate(R.layout.ppgnljxqdujmkb, container, false);
    // The database is read only the first time. Later views reuse the static adapter and its
    // in-memory list, so changes made while no view existed are kept.
    if (adapter == null) {
      adapter = new DownloadAdapter();
      adapter.setItems(loadDownloads());
    }
    RecyclerView recycler = view.findViewById(R.id.NZynygeHmy);
    // With no item animator, the frequent notifyItemChanged calls from progress updates redraw
    // rows without a change animation.
    recycler.setItemAnimator(null);
    recycler.setHasFixedSize(true);
    recycler.setLayoutManager(new LinearLayoutManager(activity));
    recycler.setAdapter(adapter);
    return view;
  }

  private ArrayList<LinkResolver> loadDownloads() {
    // setItems keeps the returned list itself as the backing list, so the adapter's edits change
    // this list object.
    return SongDatabase.getInstance(activity).getAll();
  }

  /**
   * Each Negated variant is given the item or id with its positive request id and acts on the
   * entry stored under the negated id.
   */
  public void completeNegatedItem(LinkResolver item) {
    adapter.completeNegatedItem(item);
  }

  public void completeItem(LinkResolver item) {
    adapter.completeItem(item);
  }

  public void markPendingNegated(LinkResolver item) {
    adapter.markPendingNegated(item);
  }

  public void markPending(LinkResolver item) {
    adapter.markPending(item);
  }

  public void removeFailedNegatedItem(LinkResolver item) {
    adapter.removeFailedNegatedItem(item);
  }

  public void removeFailedItem(LinkResolver item) {
    adapter.removeFailedItem(item);
  }

  public void removeCancelledNegatedItem(LinkResolver item) {
    adapter.removeCancelledNegatedItem(item);
  }

  public void removeCancelledItem(LinkResolver item) {
    adapter.removeCancelledItem(item);
  }

  public void updateProgressNegated(int id, int progress, String label) {
    adapter.updateProgressNegated(id, progress, label);
  }

  public void updateProgress(int id, int progress, String label) {
    adapter.updateProgress(id, progress, label);
  }

  public void addNegatedItem(LinkResolver item) {
    adapter.addNegatedItem(item);
  }

  public void addItem(LinkResolver item) {
    adapter.addItem(item);
  }

  /**
   * An entry with a positive requestId tracks the primary file, whose path is in mp3Path. A
   * negated id tracks the alternate file, whose path is in videoPath. Every loop below removes or
   * updates only the first match and then breaks; removing and continuing would throw
   * ConcurrentModificationException.
   */
  private class DownloadAdapter extends RecyclerView.Adapter {
    /**
     * New entries go in at index 0, and each notify call uses the index found by counting through
     * this list.
     */
    private ArrayList<LinkResolver> items = new ArrayList<>();

    private String filter = "";

    /**
     * Returns the first entry whose id is exactly this value, so a positive id finds only the
     * primary entry and a negative id only the alternate; returns null when nothing matches.
     */
    LinkResolver findItem(int id) {
      for (LinkResolver item : items) {
        if (item.requestId == id) {
          return item;
        }
      }
      return null;
    }

    void setItems(ArrayList<LinkResolver> list) {
      items = list;
      notifyDataSetChanged();
    }

    void removeMp3ById(int requestId) {
      int index = 0;
      for (LinkResolver info : items) {
        // Only a positive id whose entry still has an mp3Path matches; for example, entry 7 with a
        // path is removed, but entry -7 never is.
        if (info.requestId == requestId && info.mp3Path != null && info.requestId > 0) {
          items.remove(info);
          notifyItemRemoved(index);
          break;
        }
        index++;
      }
    }

    /**
     * Matches alternate entries: a negative id, or any entry that has a videoPath.
     */
    void removeVideoById(int requestId) {
      int index = 0;
      for (LinkResolver info : items) {
        if (info.requestId == requestId && (info.videoPath != null || info.requestId < 0)) {
          items.remove(info);
          notifyItemRemoved(index);
          break;
        }
        index++;
      }
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((DownloadViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return inflateViewHolder(parent, viewType);
    }

    /**
     * A progress of 100 or more means finished: the bar is hidden and the button deletes the file.
     * Below 100 the button restarts the download.
     */
    public void bindItem(final DownloadViewHolder holder, int pos) {
      final LinkResolver item = items.get(pos);
      holder.titleView.setText(item.title);
      holder.progressBar.setProgress(item.progressValue);
      holder.detailView.setText(item.server);
      if (item.progressValue >= 100) {
        holder.progressBar.setVisibility(View.GONE);
        holder.actionButton.setText(Strings.deleteIcon + " " + Strings.deleteLabel);
      } else {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.actionButton.setText(Strings.resumeIcon + " " + Strings.resumeLabel);
      }
      // An id of zero gets the primary badge here, while the click paths below need requestId > 0
      // to treat an entry as primary.
      if (item.requestId >= 0) {
        holder.badgeView.setText(Strings.primaryBadge);
      } else {
        holder.badgeView.setText(Strings.altBadge);
      }
      holder.actionButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (item.progressValue < 100) {
            // The copy is what goes to DownloadService, so flipping its sign leaves the listed
            // entry's id unchanged. Type 9 is sent for positive ids and 10 otherwise, and the id
            // sent is never negative; for example, entry -7 is sent as type 10 with id 7.
            LinkResolver download = new LinkResolver(item);
            Intent dlIntent = new Intent(activity, DownloadService.class);
            dlIntent.putExtra(Strings.typeKey, download.requestId > 0 ? 9 : 10);
            if (download.requestId < 0) {
              download.requestId *= -1;
            }
            dlIntent.putExtra(Strings.songKey, download);
            activity.startService(dlIntent);
          } else {
            // Looks the entry up again by id; if it has already been removed, a toast is shown and
            // nothing is deleted.
            final LinkResolver delete = adapter.findItem(item.requestId);
            if (delete == null) {
              Toast.makeText(activity, CryptoHelper.getInstance().decrypt(activity.getString(R.string.FhICQbwzjzFWi)), Toast.LENGTH_SHORT).show();
              return;
            }
            // With neither path set there is no file to name in the dialog, so only the toast is
            // shown.
            if (delete.mp3Path == null && delete.videoPath == null) {
              Toast.makeText(activity, CryptoHelper.getInstance().decrypt(activity.getString(R.string.FhICQbwzjzFWi)), Toast.LENGTH_SHORT).show();
              return;
            }
            // Chooses the primary file for positive ids that have an mp3Path; otherwise the
            // videoPath is used.
            final boolean useAudio = delete.mp3Path != null && delete.requestId > 0;
            new AlertDialog.Builder(activity).setTitle(CryptoHelper.getInstance().decrypt(activity.getString(R.string.ZuOZRgGUjqXgb)))
                    .setMessage(CryptoHelper.getInstance().decrypt(activity.getString(R.string.zHimyuYYIH)) + "\n" + (useAudio ? delete.mp3Path : delete.videoPath))
                    .setNegativeButton(CryptoHelper.getInstance().decrypt(activity.getString(R.string.ONXqaVXyP)), null).setPositiveButton(CryptoHelper.getInstance().decrypt(activity.getString(R.string.FjeYaJfTzGaLuvF)), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int which) {
                // The database column, the MediaStore row, the list entry and the search
                // fragment's marker are cleared even when File.delete fails; that failure is only
                // logged.
                if (useAudio) {
                  File file = new File(delete.mp3Path);
                  if (!file.delete()) {
                    Log.e(String.valueOf(55), file.getAbsolutePath());
                  }
                  SongDatabase.getInstance(activity).clearUrl(delete.videoId);
                  deleteMediaFile(activity, file.getAbsolutePath());
                  // useAudio already guarantees a positive id with an mp3Path, which is exactly
                  // what removeMp3ById matches.
                  adapter.removeMp3ById(delete.requestId);
                  ((MainActivity) activity).getSearchFragment().clearMp3ByIdentifier(delete.videoId);
                } else {
                  File file = new File(delete.videoPath);
                  if (!file.delete()) {
                    Log.e(String.valueOf(55), file.getAbsolutePath());
                  }
                  // The alternate path gets the same cleanup, but through clearAltUrl,
                  // removeVideoById and clearVideoByIdentifier.
                  deleteMediaFile(activity, file.getAbsolutePath());
                  SongDatabase.getInstance(activity).clearAltUrl(delete.videoId);
                  adapter.removeVideoById(delete.requestId);
                  ((MainActivity) activity).getSearchFragment().clearVideoByIdentifier(delete.videoId);
                }
              }
            }).create().show();
          }
        }
      });
    }

    public DownloadViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aadyyxuny, parent, false);
      return new DownloadViewHolder(view);
    }

    @Override
    public long getItemId(int i) {
      // The position itself serves as the id, so an entry's id changes whenever rows above it are
      // added or removed.
      return i;
    }

    Object getItem(int i) {
      return items.get(i);
    }

    void addItem(LinkResolver download) {
      // Works on a copy so the caller's object is not changed. Clearing videoPath keeps the entry
      // from matching removeVideoById while its id is positive.
      download = new LinkResolver(download);
      download.videoPath = null;
      download.server = Strings.queuedStatus;
      download.progressValue = 0;
      // The newest entry appears first and starts at 0 percent with the queued status.
      items.add(0, download);
      notifyItemInserted(0);
    }

    // Entries for the alternate file are keyed by the negated request id.
    void addNegatedItem(LinkResolver update) {
      update = new LinkResolver(update);
      // For example, request 7 becomes entry -7, and the Negated methods below find it by negating
      // the positive id they are given.
      update.requestId *= -1;
      // Clearing mp3Path keeps the entry from matching removeMp3ById.
      update.mp3Path = null;
      update.server = Strings.queuedStatus;
      update.progressValue = 0;
      items.add(0, update);
      notifyItemInserted(0);
    }

    /**
     * Sets the progress and a status made of the progress label plus the given text. Only the
     * first entry with this exact id changes, and an unknown id is ignored.
     */
    void updateProgress(int id, int progress, String status) {
      int index = 0;
      for (LinkResolver info : items) {
        if (info.requestId == id) {
          info.progressValue = progress;
          info.server = Strings.progressStatus + " " + status;
          notifyItemChanged(index);
          break;
        }
        index++;
      }
    }

    /**
     * Takes the positive id and matches its negated entry; for example, id 7 updates entry -7.
     */
    void updateProgressNegated(int id, int progress, String status) {
      int index = 0;
      for (LinkResolver info : items) {
        if (info.requestId == -id) {
          info.progressValue = progress;
          info.server = Strings.progressStatus + " " + status;
          notifyItemChanged(index);
          break;
        }
        index++;
      }
    }

    /**
     * Removes the matching entry whatever its progress; removeCancelledItem uses the same matching
     * and has the same effect.
     */
    void removeFailedItem(LinkResolver item) {
      int index = 0;
      for (LinkResolver info : items) {
        if (info.requestId == item.requestId) {
          items.remove(info);
          notifyItemRemoved(index);
          break;
        }
        index++;
      }
    }

    void removeFailedNegatedItem(LinkResolver item) {
      int index = 0;
      for (LinkResolver info : items) {
        if (info.requestId == -item.requestId) {
          items.remove(info);
          notifyItemRemoved(index);
          break;
        }
        index++;
      }
    }

    void removeCancelledItem(LinkResolver item) {
      int index = 0;
      for (LinkResolver info : items) {
        if (info.requestId == item.requestId) {
          items.remove(info);
          notifyItemRemoved(index);
          break;
        }
        index++;
      }
    }

    void removeCancelledNegatedItem(LinkResolver item) {
      int index = 0;
      for (LinkResolver info : items) {
        if (info.requestId == -item.requestId) {
          items.remove(info);
          notifyItemRemoved(index);
          break;
        }
        index++;
      }
    }

    /**
     * Changes only the status text and leaves the progress value as it was.
     */
    void markPending(LinkResolver info) {
      int index = 0;
      for (LinkResolver item : items) {
        if (item.requestId == info.requestId) {
          item.server = Strings.progressStatus;
          notifyItemChanged(index);
          break;
        }
        index++;
      }
    }

    void markPendingNegated(LinkResolver info) {
      int index = 0;
      for (LinkResolver item : items) {
        if (item.requestId == -info.requestId) {
          item.server = Strings.progressStatus;
          notifyItemChanged(index);
          break;
        }
        index++;
      }
    }

    /**
     * A progress of 100 makes bindItem treat the row as finished. The final mp3Path is copied from
     * the given item so that the row can open and delete that file.
     */
    void completeItem(LinkResolver info) {
      int index = 0;
      for (LinkResolver item : items) {
        if (item.requestId == info.requestId) {
          item.videoWaiting = true;
          item.progressValue = 100;
          item.mp3Path = info.mp3Path;
          item.server = Strings.completedStatus;
          notifyItemChanged(index);
          break;
        }
        index++;
      }
    }

    /**
     * Same as completeItem for the negated entry, but it copies videoPath, which the open and
     * delete paths use for alternate files.
     */
    void completeNegatedItem(LinkResolver info) {
      int index = 0;
      for (LinkResolver item : items) {
        if (item.requestId == -info.requestId) {
          item.videoDone = true;
          item.progressValue = 100;
          item.videoPath = info.videoPath;
          item.server = Strings.completedStatus;
          notifyItemChanged(index);
          break;
        }
        index++;
      }
    }
  }

  /**
   * Holds one row's views. A tap on the whole row opens a finished file, while actionButton gets
   * its listener on each bind in bindItem.
   */
  private static class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView titleView;
    final TextView detailView;
    final ProgressBar progressBar;
    final Button actionButton;
    final TextView badgeView;

    DownloadViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.lmKqzwSY);
      detailView = itemView.findViewById(R.id.KGZLAvkIdNghy);
      progressBar = itemView.findViewById(R.id.dWtHVVIyK);
      progressBar.setProgressDrawable(MainApplication.createProgressDrawable());
      actionButton = itemView.findViewById(R.id.BSohTcRe);
      badgeView = itemView.findViewById(R.id.AnTYLnfShq);
      // The badge and button texts are drawn with Strings.iconTypeface.
      badgeView.setTypeface(Strings.iconTypeface);
      badgeView.setTextSize(30f);
      actionButton.setTypeface(Strings.iconTypeface);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // Reads the entry at the row's position from the static adapter; rows below 100 percent
      // ignore the tap.
      LinkResolver item = (LinkResolver) adapter.getItem(getLayoutPosition());
      if (item.progressValue >= 100) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Positive ids with an mp3Path open the primary file as Strings.MP3 through FileProvider,
        // whose authority is the application id plus Strings.providerSuffix. The read-URI flag
        // lets the viewer read the file, and NEW_TASK allows starting it from a plain Context.
        if (item.mp3Path != null && item.requestId > 0) {
          File file = new File(item.mp3Path);
          if (file.exists()) {
            try {
              Uri uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + Strings.providerSuffix, file);
              intent.setDataAndType(uri, Strings.MP3);
              activity.startActivity(intent);
            } catch (Exception e) {
              Toast.makeText(activity, Strings.openPrimaryError, Toast.LENGTH_SHORT).show();
              e.printStackTrace();
            }
          } else if (SongDatabase.getInstance(activity).clearUrl(item.videoId)) {
            ((MainActivity) activity).getSearchFragment().clearMp3ByIdentifier(item.videoId);
            adapter.removeMp3ById(item.requestId);
          }
        } else if (item.videoPath != null) {
          File file = new File(item.videoPath);
          if (file.exists()) {
            try {
              Uri uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + Strings.providerSuffix, file);
              intent.setDataAndType(uri, Strings.MP4);
              activity.startActivity(intent);
            } catch (Exception e) {
              Toast.makeText(activity, Strings.openSecondaryError, Toast.LENGTH_SHORT).show();
            }
          } else if (SongDatabase.getInstance(activity).clearAltUrl(item.videoId)) {
            ((MainActivity) activity).getSearchFragment().clearVideoByIdentifier(item.videoId);
            adapter.removeVideoById(item.requestId);
          }
        } else {
          // A finished entry with no usable path is dropped. Because videoPath is null here,
          // removeVideoById matches it only when its id is negative.
          adapter.removeVideoById(item.requestId);
        }
      }
    }
  }

  /**
   * Removes the MediaStore audio row whose DATA column matches the path, which is passed as a
   * selection argument. getContentUriForPath picks the internal or external audio table from the
   * path. Any exception is printed and ignored, so the delete flow goes on even if the media index
   * can't be updated.
   */
  private void deleteMediaFile(Context context, String mediaFileUri) {
    try {
      Uri uri = MediaStore.Audio.Media.getContentUriForPath(mediaFileUri);
      ContentResolver contentResolver = context.getContentResolver();

      contentResolver.delete(uri, MediaStore.Audio.Media.DATA + Strings.selectionOperator + Strings.selectionPlaceholder, new String[]{mediaFileUri});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
