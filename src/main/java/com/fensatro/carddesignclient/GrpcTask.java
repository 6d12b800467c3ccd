/*
 * Reads the image file on a background thread, sends its bytes with the configured piece width to
 * the chop service over a plaintext gRPC channel, and decodes each returned piece into a bitmap.
 * onPostExecute then runs on the main thread and passes the list to the activity only on success;
 * any failure returns null and leaves the screen as it was.
 */
package com.fensatro.carddesignclient;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.fensatro.carddesignclient.grpc.ChopReply;
import com.fensatro.carddesignclient.grpc.ChopRequest;
import com.fensatro.carddesignclient.grpc.ChopServiceGrpc;
import com.google.protobuf.ByteString;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * 在后台把图片发给切片服务器，切片返回后交给界面显示成网格。
 */
public class GrpcTask extends AsyncTask<Void, Void, ArrayList<ChopPiece>>
{
  private static final String TAG = "GrpcTask"; // 日志标签。

  private PhotoViewActivityInterface activity; // 接收切片的界面。

  private String imgPath; // 图片存储的路径。

  private String host; // 切片服务器地址。

  private int port; // 切片服务器端口。

  private int pieceWidth; // 切片的宽度。

  public GrpcTask(Context context, String imgPath)
  {
    // The cast throws ClassCastException at construction unless the context implements
    // PhotoViewActivityInterface, so only such an activity can start this task.
    this.activity = (PhotoViewActivityInterface) context;
    this.imgPath = imgPath;
    this.host = context.getString(R.string.chopServerHost);
    this.port = context.getResources().getInteger(R.integer.chopServerPort);
    this.pieceWidth = context.getResources().getInteger(R.integer.pieceWidth);
  }

  @Override
  protected ArrayList<ChopPiece> doInBackground(Void... voids)
  {
    // The inbound limit is lifted because one reply carries every piece as encoded image bytes,
    // which for a large photo can exceed gRPC's default 4 MiB.
    ManagedChannel channel = OkHttpChannelBuilder.forAddress(host, port).usePlaintext().maxInboundMessageSize(Integer.MAX_VALUE).build();

    try
      {
        ChopRequest request = ChopRequest.newBuilder()
          .setImage(ByteString.copyFrom(FileUtils.readFileToByteArray(new File(imgPath))))
          .setPieceWidth(pieceWidth)
          .build();

        ChopReply reply = ChopServiceGrpc.newBlockingStub(channel).chop(request); // 调用切片服务。

        ArrayList<ChopPiece> pieces = new ArrayList<ChopPiece>();

        for (ByteString piece : reply.getPiecesList()) // 依次解码每个切片。
          {
            // Bytes that BitmapFactory cannot decode give a null bitmap, which is kept in the list
            // as is.
            pieces.add(new ChopPiece(BitmapFactory.decodeByteArray(piece.toByteArray(), 0, piece.size())));
          }

        return pieces;
      }
    catch (Exception e)
      {
        // 服务器不可用或文件读取失败时，界面保持原样。
        Log.e(TAG, "chop failed: " + imgPath, e);

        return null;
      }
    finally
      {
        // Runs whether the call returned or threw, so each task closes its own channel.
        channel.shutdownNow();
      }
  }

  @Override
  protected void onPostExecute(ArrayList<ChopPiece> pieces)
  {
    if (pieces != null)
      {
        activity.populateGrid(pieces); // 显示切片网格。
      }
  }
}
