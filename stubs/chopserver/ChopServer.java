package chopserver;

import com.fensatro.carddesignclient.grpc.ChopReply;
import com.fensatro.carddesignclient.grpc.ChopRequest;
import com.fensatro.carddesignclient.grpc.ChopServiceGrpc;
import com.google.protobuf.ByteString;

import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.StreamObserver;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the real chop server: a plain JVM program (no android.* class) serving the app's
 * ChopService. It decodes the image it is sent, cuts it row by row into squares pieceWidth wide
 * (the last column and row narrower where the size does not divide) and returns each as PNG.
 * Start: mvn -q compile exec:java -Dexec.mainClass=chopserver.ChopServer [-Dexec.args=PORT]
 */
public class ChopServer extends ChopServiceGrpc.ChopServiceImplBase
{
  public static final int DEFAULT_PORT = 50051; // 与 res/values 中的 chopServerPort 一致。

  public static Server start(int port) throws IOException
  {
    return OkHttpServerBuilder.forPort(port, InsecureServerCredentials.create())
      .maxInboundMessageSize(Integer.MAX_VALUE) // 相机照片可能超过 4 MiB。
      .addService(new ChopServer())
      .build()
      .start();
  }

  public static void main(String[] args) throws Exception
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;

    Server server = start(port);

    System.out.println("ChopServer listening on port " + port);

    server.awaitTermination();
  }

  @Override
  public void chop(ChopRequest request, StreamObserver<ChopReply> responseObserver)
  {
    try
      {
        BufferedImage image = ImageIO.read(request.getImage().newInput());
        int pieceWidth = request.getPieceWidth();

        if (image == null || pieceWidth <= 0)
          {
            throw new IOException("not an image, or piece width " + pieceWidth);
          }

        ChopReply.Builder reply = ChopReply.newBuilder();

        for (int y = 0; y < image.getHeight(); y += pieceWidth) // 逐行。
          {
            for (int x = 0; x < image.getWidth(); x += pieceWidth)
              {
                BufferedImage piece = image.getSubimage(x, y, Math.min(pieceWidth, image.getWidth() - x), Math.min(pieceWidth, image.getHeight() - y));

                ByteString.Output png = ByteString.newOutput();
                ImageIO.write(piece, "png", png);
                reply.addPieces(png.toByteString());
              }
          }

        responseObserver.onNext(reply.build());
        responseObserver.onCompleted();
      }
    catch (IOException e)
      {
        responseObserver.onError(Status.INVALID_ARGUMENT.withDescription(e.getMessage()).asRuntimeException());
      }
  }
}
